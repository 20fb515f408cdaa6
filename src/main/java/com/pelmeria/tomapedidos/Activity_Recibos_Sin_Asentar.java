package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.CustomAdapter_Tercero;
import util.CustomObject;
import util.Helper;

/**
 * Cash receipts not yet printed, which can still be edited. A row opens its editable detail.
 */
public class Activity_Recibos_Sin_Asentar extends Activity_Base {

    private Context context;
    private ProgressDialog progressBar;
    private String resultSOA;
    private JSONArray jsonArray;
    // Activity_Recibos_Asentados lists the printed ones with the same screen.
    String metodo = "GetRecibosSinAsentar";
    Class<?> detalle = Activity_Detalle_Recibo_Caja.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recibos_sin_asentar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        progressBar = Helper.createProgressBar(context);
        progressBar.show();
        new AsyncCallWS().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Boolean cargarRecibosSOA() {
        SoapObject request = new SoapObject("http://orders.example/", metodo);
        request.addProperty("User", ((ApplicationTns) getApplication()).getGlbUsuario());
        request.addProperty("Supervisor", ((ApplicationTns) getApplication()).getGlbUserSuper());
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE transport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            transport.call("http://orders.example/" + metodo, envelope);
            resultSOA = ((SoapPrimitive) envelope.getResponse()).toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void cargarRecibosPost(Boolean result) {
        if (!result) {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(resultSOA);
            if (!json.getBoolean("success")) {
                Toast.makeText(context, json.getString("response"), Toast.LENGTH_LONG).show();
                return;
            }
            jsonArray = json.optJSONArray("response");
            ArrayList<CustomObject> recibos = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                CustomObject customObject = new CustomObject();
                customObject.prop1 = obj.optString("Numero");
                customObject.prop2 = obj.optString("Cliente").trim();
                customObject.prop3 = obj.optString("Fecha") + "   $" + obj.optString("Neto");
                recibos.add(customObject);
            }
            ListView lista = findViewById(R.id.ListView_recibos_sin_asentar);
            lista.setAdapter(new CustomAdapter_Tercero(context, recibos));
            if (jsonArray.length() == 0) {
                Toast.makeText(context, R.string.no_registros, Toast.LENGTH_LONG).show();
                return;
            }
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, detalle);
                    intent.putExtra("reciboId", jsonArray.optJSONObject(position).optString("Reciboid"));
                    startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            if (!checkConnection(findViewById(android.R.id.content), false)) {
                return false;
            }
            return cargarRecibosSOA();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.dismiss();
            cargarRecibosPost(result);
        }
    }
}

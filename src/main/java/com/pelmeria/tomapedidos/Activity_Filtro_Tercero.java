/*
 * Searches third parties by free text through the GetFiltrarTercero SOAP call and lists the
 * matches. filtrarTerceros reads and trims the search box, shows a progress dialog and starts
 * AsyncCallWS. The worker thread fills resultSOA, and onPostExecute parses it, fills the ListView
 * and keeps the rows in jsonArray. A tap on a row depends on the dad extra: for
 * Constants.DAD_ESTADO_CARTERA it opens Activity_Estado_Cartera for that party, otherwise it
 * builds a Tercero from the row and returns it with RESULT_OK.
 */
package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import model.Tercero;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.Constants;
import util.CustomAdapter_Tercero;
import util.CustomObject;
import util.Helper;

@SuppressWarnings({"FieldCanBeLocal", "NullableProblems"})
public class Activity_Filtro_Tercero extends Activity_Base {
    private Context context;
    // Rows of the latest successful search. The click listener indexes it by list position, so it
    // is replaced together with the adapter.
    private JSONArray jsonArray;
    // Set on the UI thread before the task starts and read by filtrarTercerosSOA on the worker
    // thread.
    private String txtBusqueda;
    private String resultSOA;
    private ProgressDialog progressBar;
    // Decides what a tap does; it is only compared with Constants.DAD_ESTADO_CARTERA.
    private String dad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtro_tercero);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        dad = getIntent().getExtras().getString("dad");
    }

    public void filtrarTerceros(View view) {
        // Hides the keyboard first so the result list is not covered by it.
        ocultarTeclado(view);
        txtBusqueda = ((EditText) findViewById(R.id.editText_tercero_pedido)).getText().toString().trim();
        // Each search creates its own dialog and passes it to its task, so each task closes the
        // dialog it was started with.
        progressBar = Helper.createProgressBar(context);
        progressBar.show();
        new AsyncCallWS(progressBar).execute();
    }

    public void ocultarTeclado(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id =item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Runs on the worker thread. Sends the user, the trimmed text, an empty TerId, the supervisor
    // flag and the client code, then stores the response text in resultSOA; IO or XML parse errors
    // are printed and return false.
    private Boolean filtrarTercerosSOA() {
        final String Usuario = ((ApplicationTns) getApplication()).getGlbUsuario();
        final Boolean Supervisor = ((ApplicationTns) getApplication()).getGlbUserSuper();
        final SoapObject request = new SoapObject("http://ws.example/", "GetFiltrarTercero");
        request.addProperty("User", Usuario);
        request.addProperty("Texto", txtBusqueda);
        request.addProperty("TerId", "");
        request.addProperty("Supervisor", Supervisor);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        final SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE httpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            httpTransport.call("http://ws.example/GetFiltrarTercero", envelope);
            final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            resultSOA = response.toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;

        public AsyncCallWS(ProgressDialog progressBar){
            this.progressDialog = progressBar;
        }
        protected Boolean doInBackground(final String... params) {
            if (!checkConnection(findViewById(android.R.id.content), false)) {
                return false;
            }
            return filtrarTercerosSOA();
        }

        protected void onPostExecute(final Boolean result) {
            progressDialog.dismiss();
            if (result) {
                try {
                    final JSONObject json = new JSONObject(resultSOA);
                    Boolean success = json.getBoolean("success");
                    if (success) {
                        // When success is true the rows are under the response key; on failure the
                        // same key holds a message string.
                        jsonArray = json.optJSONArray("response");
                        final ArrayList<CustomObject> terceros = new ArrayList<>();
                        terceros.clear();
                        CustomObject objectClient;
                        // Rows are added in array order, so a list position is also the index into
                        // jsonArray used by the click listener.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject jsonTercero = jsonArray.getJSONObject(i);
                            objectClient = new CustomObject();
                            // Only the name is trimmed; NIT and address are shown with fixed
                            // labels, for example Nit: followed by the raw value.
                            objectClient.prop1 = jsonTercero.optString("NOMBRE").trim();
                            objectClient.prop2 = "Nit: " + jsonTercero.optString("NIT");
                            objectClient.prop3 = "Direcc: " + jsonTercero.optString("DIRECCION");
                            terceros.add(objectClient);
                        }
                        final CustomAdapter_Tercero adap = new CustomAdapter_Tercero(context, terceros);
                        final ListView listViewCliente = (ListView) findViewById(R.id.listView_tercero_pedido);
                        listViewCliente.setAdapter(adap);
                        // With no rows, the empty adapter still replaces the old list and a
                        // no-records message is shown.
                        if (jsonArray.length() > 0) {
                            listViewCliente.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                    try {
                                        // In account-state mode this screen stays open under the
                                        // new one, so another party can be picked on return.
                                        if(dad.equals(Constants.DAD_ESTADO_CARTERA)) {
                                            JSONObject tercero = jsonArray.getJSONObject(position);
                                            Intent intent = new Intent(context, Activity_Estado_Cartera.class);
                                            intent.putExtra("terid", tercero.optString("TERID"));
                                            startActivity(intent);
                                        } else {
                                            JSONObject tercero = jsonArray.getJSONObject(position);
                                            Tercero terc = new Tercero();
                                            terc.Id = tercero.optString("TERID");
                                            terc.Nombre = tercero.optString("NOMBRE");
                                            terc.Nit = tercero.optString("NIT");
                                            terc.Deuda = tercero.optString("DEUDA");
                                            terc.Plazo = tercero.optString("PLAZO");
                                            // Missing fields become empty strings, or false for
                                            // GNOMODFECVEN, because the opt getters supply
                                            // defaults.
                                            terc.Gnomodfecven = tercero.optBoolean("GNOMODFECVEN");
                                            terc.MensajeCartera = tercero.optString("MENSAJECARTERA");
                                            // The launching intent is reused as the result and
                                            // carries the Tercero under the tercero key.
                                            Intent intent = getIntent();
                                            intent.putExtra("tercero", terc);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(context, R.string.no_registros, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String response = json.getString("response");
                        Toast.makeText(context, response, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Covers both a missing connection and a failed SOAP call.
                Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
            }
        }
    }
}

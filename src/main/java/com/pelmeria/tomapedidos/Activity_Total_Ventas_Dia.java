/*
 * Shows a daily order count and amount for the current user, fetched once when the screen opens.
 * onCreate puts today's date in the date field and starts getTotalVentasDia, which shows a
 * progress dialog and runs AsyncCallWS. The background step checks the connection and calls the
 * SOAP service, keeping the raw reply string in resultSOA. onPostExecute then parses that string
 * as JSON on the UI thread and fills the quantity and amount fields, or shows a toast.
 */
package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.Helper;

public class Activity_Total_Ventas_Dia extends Activity_Base {

    /**
     * fecha only displays today's date; getTotalVentasDiaSOA sends no date to the service.
     */
    private EditText fecha,cantidad,monto;
    private Context context;
    /**
     * Written on the background thread by getTotalVentasDiaSOA and read in onPostExecute; it holds
     * a fresh reply only when doInBackground returned true.
     */
    private String resultSOA;
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_ventas_dia);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        iniComponentes();
    }

    private void iniComponentes() {
        fecha = findViewById(R.id.editText_fecha);
        fecha.setText(Helper.formatFecha(new Date()));
        cantidad = findViewById(R.id.editText_cantidad);
        monto = findViewById(R.id.editText_monto);
        // The query starts as soon as the views are bound, with no user action.
        getTotalVentasDia();
    }

    public void getTotalVentasDia()
    {
        // A new dialog is made on each call and handed to the task, which dismisses it in
        // onPostExecute whatever the result.
        progressBar = Helper.createProgressBar(context);
        progressBar.show();
        new AsyncCallWS(progressBar).execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if ( id ==  android.R.id.home)
        {
            onBackPressed();
            finish();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog;

        public AsyncCallWS(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // When the connection check fails, the SOAP call is skipped and onPostExecute shows
            // the no-connection toast; resultSOA is not read.
            if (!checkConnection(findViewById(android.R.id.content), false)) {
                return false;
            }else {
                return getTotalVentasDiaSOA();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if (result) {
                try {
                    // Expected shape: {"success":true,"response":[{"vTotalPedidos":" 12
                    // ","vCantDetal":"350.00"}]} fills cantidad with "12" and monto with
                    // "$350.00"; with success false, "response" is a message string.
                    JSONObject json = new JSONObject(resultSOA);
                    Boolean success = json.getBoolean("success");
                    if (success) {
                        JSONArray jSonArray = json.optJSONArray("response");
                        JSONObject jSonObject = jSonArray.getJSONObject(0);
                        cantidad.setText(jSonObject.optString("vTotalPedidos").trim());
                        monto.setText("$"+jSonObject.optString("vCantDetal").trim());

                    } else {
                        String response = json.getString("response");
                        Toast.makeText(context, response, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
            }
        }
    }

    private Boolean getTotalVentasDiaSOA() {

        // User, supervisor flag and client code come from the application object, so they must be
        // set before this screen runs.
        String USER = ((ApplicationTns) getApplication()).getGlbUsuario();
        Boolean SUPERVISOR = ((ApplicationTns) getApplication()).getGlbUserSuper();

        SoapObject request = new SoapObject("http://orders.vendor.example/", "TotalPedidosVentaDia");
        request.addProperty("User", USER);
        request.addProperty("Supervisor", SUPERVISOR);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());

        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE androidHttpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());

        try {
            androidHttpTransport.call("http://orders.vendor.example/TotalPedidosVentaDia", envelope);
            // The service returns a single primitive, its JSON text, which is kept as a string for
            // onPostExecute.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            resultSOA = response.toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }


}

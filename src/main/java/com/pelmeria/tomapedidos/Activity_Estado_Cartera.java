/*
 * Shows a third party's account statement: its outstanding documents and a summary of credit
 * limit, available quota and total balance. onCreate reads "terid" and starts AsyncCallWS behind a
 * progress dialog. In the background, showEstadoCarteraForTerceroSOA calls GetEstadoCartera and
 * stores the reply text in resultSOA. onPostExecute parses that JSON on the UI thread. Every
 * element except the last becomes a list row, and the last fills the summary views. When the call
 * fails, the exception message kept in resultError is added to the error toast.
 */
package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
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

import util.CustomAdapter_Factura;
import util.CustomObject;
import util.Helper;

public class Activity_Estado_Cartera extends Activity_Base
{
    private Context context;
    private ProgressDialog progressBar;
    private String terid;
    private String resultSOA;
    /**
     * Starts empty so that when the connection check fails, before any exception is recorded, the
     * toast shows only the base error text.
     */
    private String resultError = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estado_cartera);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        // The launching intent must carry a "terid" string extra; it identifies whose statement is
        // requested and is sent as TerId.
        terid = getIntent().getExtras().getString("terid");

        showEstadoCarteraForTercero();

    }

    private void showEstadoCarteraForTercero(){
        progressBar = Helper.createProgressBar(context);
        progressBar.show();
        new AsyncCallWS(progressBar).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Returns true once the reply is stored in resultSOA. IO or XML parse failures keep their
     * message in resultError and return false.
     */
    private Boolean showEstadoCarteraForTerceroSOA(){
        SoapObject request = new SoapObject("http://ws.example/","GetEstadoCartera");
        request.addProperty("User",((ApplicationTns) getApplication()).getGlbUsuario());
        request.addProperty("TerId",terid);
        request.addProperty("Cliente",((ApplicationTns) getApplication()).getGlbCodigoCliente());

        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE androidHttpTransport = Helper.getHttpTransportSE(((ApplicationTns)getApplication()).getGlbFullUrlCloud());
        try {
            androidHttpTransport.call("http://ws.example/GetEstadoCartera", envelope);
            SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();

            resultSOA = resultsRequestSOAP.toString();
            return true;
        } catch (IOException e) {
            resultError = e.getMessage();

        } catch (XmlPullParserException e) {
            resultError = e.getMessage();

        }
        return false;
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean>{
        private ProgressDialog progressDialog;

        public AsyncCallWS(ProgressDialog progressDialog)
        {
            this.progressDialog =  progressDialog;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // With no connection the service is not called and resultError stays as it was.
            if (!checkConnection(findViewById(android.R.id.content), false)) return false;
            return showEstadoCarteraForTerceroSOA();
        }

        @Override
        protected void onPostExecute(Boolean resultFlag){
            // The dialog is closed first so it disappears on both outcomes.
            progressDialog.dismiss();
            if (resultFlag) {
                try {
                    JSONObject jsonObject = new JSONObject(resultSOA);
                    if(jsonObject.getBoolean("success")){
                        JSONArray jsonArray = jsonObject.optJSONArray("response");

                        ArrayList<CustomObject> objects = new ArrayList<>();
                        objects.clear();
                        // The last element is the client summary, not a document. For example,
                        // with 5 elements, indexes 0 to 3 become rows and index 4 fills the
                        // header.
                        int limit = jsonArray.length()-1;

                        for ( int i = 0 ; i< limit; i++){
                            JSONObject jsonData = jsonArray.getJSONObject(i);

                            CustomObject customObject = new CustomObject();

                            // The adapter receives these keys as prop1 to prop8, so changing this
                            // mapping changes what each row shows.
                            customObject.prop1 = jsonData.optString("vNumeroDoc");
                            customObject.prop2 = jsonData.optString("vFecha");
                            customObject.prop3 = jsonData.optString("vValor");
                            customObject.prop4 = jsonData.optString("vSaldoDoc");
                            customObject.prop5 = jsonData.optString("vDiasVencimiento");
                            customObject.prop6 = jsonData.optString("vDiasMora");
                            customObject.prop7 = jsonData.optString("vFechaDoc");
                            customObject.prop8 = jsonData.optString("vBase");

                            objects.add(customObject);
                        }

                        // The summary object sits at the index the loop skipped.
                        JSONObject jsonCliente = jsonArray.getJSONObject(limit);
                        ((TextView) findViewById(R.id.textView_numfactura)).setText(jsonCliente.optString("vnombre").trim());
                        ((TextView) findViewById(R.id.textView_nit)).setText("NIT: " + jsonCliente.optString("vNit").trim());
                        ((TextView) findViewById(R.id.textView_Credito)).setText("$" + jsonCliente.optString("vMaxcredito").trim());
                        ((TextView) findViewById(R.id.textView_Cupo)).setText("$" + jsonCliente.optString("vCupoDispon").trim());
                        ((TextView) findViewById(R.id.textView_Saldo)).setText("$" + jsonCliente.optString("vsaldoTotal").trim());

                        // The service decides through vColoresCartera whether the adapter gets
                        // color mode for the rows; a missing key reads as false.
                        boolean coloresCartera = jsonCliente.optBoolean("vColoresCartera");
                        CustomAdapter_Factura customAdapter = new CustomAdapter_Factura(context,objects,coloresCartera);

                        ListView listView = (ListView) findViewById(R.id.listView_Documentos);
                        listView.setAdapter(customAdapter);
                    }
                    else {
                        // When success is false, "response" carries the server's message, shown as
                        // a toast.
                        String response = jsonObject.getString("response");
                        Toast.makeText(context, response, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, leaving the screen empty.
                    e.printStackTrace();
                }
            }
            else{
                // The error text is the string resource followed directly by the stored exception
                // message, with no separator.
                Toast.makeText(context, context.getString(R.string.error_conexion_servidor) + resultError, Toast.LENGTH_LONG).show();
            }
        }

    }

}

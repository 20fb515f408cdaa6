/*
 * Fetches a customer's documents from a SOAP service and lets the user pick one to return to the
 * calling screen. onCreate reads the terId and fecha extras, shows a progress dialog and starts
 * AsyncCallWS. Its background step calls filtrarDocumentosSOA, which stores the raw reply in
 * resultSOA, and onPostExecute parses that JSON on the UI thread into list rows. The parsed array
 * is kept in jsonArray so the click handler can read the tapped row's fields by list position. A
 * tap returns a Documento through setResult and closes the activity.
 */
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

import model.Documento;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.CustomAdapter_Documentos;
import util.CustomObject;
import util.Helper;

public class Activity_Filtro_Documentos extends Activity_Base {
    /**
     * The activity itself, kept so the inner task and the listeners can build adapters and toasts.
     */
    private Context context;

    private ProgressDialog progressBar;
    /**
     * Raw JSON text of the last successful service reply; it is written on the background thread
     * and read in onPostExecute.
     */
    private String resultSOA;
    /**
     * Rows of the reply's response array. The list adapter is built from this same array in the
     * same order, so a list position indexes it directly.
     */
    private JSONArray jsonArray;


    private String fecha;
    private String terId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtro_documentos);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        context = this;

        // The caller must supply both extras; they are sent unchanged as the TerId and Fecha
        // request properties.
        terId = getIntent().getExtras().getString("terId");
        fecha = getIntent().getExtras().getString("fecha");

        // The dialog is shown before the task starts and is dismissed in onPostExecute on both
        // success and failure.
        progressBar = Helper.createProgressBar(context);
        progressBar.show();
        new AsyncCallWS().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle_Navigation item clicks here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends GetFiltrarDocumentos with the global user and client code plus the two filter values,
     * and returns true only when a reply arrives. The reply is not parsed here but left in
     * resultSOA. IO or XML parse failures are logged and yield false, which onPostExecute shows as
     * a server connection error.
     */
    private Boolean filtrarDocumentosSOA() {
        String User = ((ApplicationTns) getApplication()).getGlbUsuario();
        SoapObject request = new SoapObject("http://ws.example/", "GetFiltrarDocumentos");
        request.addProperty("User", User);
        request.addProperty("TerId", terId);
        request.addProperty("Fecha", fecha);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE ht = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            ht.call("http://ws.example/GetFiltrarDocumentos", envelope);
            // The response is cast to a primitive, so the service is expected to return a single
            // string holding JSON.
            SoapPrimitive resultado_xml = (SoapPrimitive) envelope.getResponse();
            resultSOA = resultado_xml.toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {

        public AsyncCallWS() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // With no connection the task returns false, which gives the same no-server toast as a
            // failed call.
            if (!checkConnection(findViewById(android.R.id.content), false)) {
                return false;
            }
            return filtrarDocumentosSOA();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressBar.dismiss();

            if (success) {
                try {
                    JSONObject json = new JSONObject(resultSOA);
                    // The reply is an object with a success flag. When it is true, response holds
                    // the document array; when it is false, response holds the message text shown
                    // in the toast.
                    if (json.getBoolean("success")) {
                        jsonArray = json.optJSONArray("response");
                        ArrayList<CustomObject> documentos = new ArrayList<>();
                        documentos.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            CustomObject customObject = new CustomObject();
                            // Only Numero is trimmed; the other fields are displayed exactly as
                            // sent.
                            customObject.prop1 = obj.optString("Numero").trim();
                            customObject.prop2 = obj.optString("Saldo");
                            customObject.prop3 = obj.optString("FechaEmis");
                            customObject.prop4 = obj.optString("DiasE");
                            customObject.prop5 = obj.optString("FechaVenc");
                            customObject.prop6 = obj.optString("DiasV");
                            documentos.add(customObject);
                        }
                        CustomAdapter_Documentos adapter = new CustomAdapter_Documentos(context, documentos);
                        ListView lvDocumentos = (ListView) findViewById(R.id.ListView_filtro_documentos);
                        lvDocumentos.setAdapter(adapter);
                        // With no rows the list stays empty, no click listener is attached and a
                        // no-records toast is shown.
                        if (jsonArray.length() > 0) {
                            lvDocumentos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        JSONObject jsonObject = jsonArray.getJSONObject(position);
                                        Documento documento = new Documento();
                                        documento.docId = jsonObject.optString("Docid");
                                        documento.numero = jsonObject.optString("Numero");
                                        // Amounts arrive with comma decimals and dot thousands
                                        // separators. Removing the dots and then turning the comma
                                        // into a dot gives a plain decimal string, e.g. "1.234,56"
                                        // becomes "1234.56".
                                        documento.valor = jsonObject.optString("Saldo").replace(".", "").replace(",", ".");
                                        documento.interesDiario = jsonObject.optString("InteresDiario").replace(".", "").replace(",", ".");
                                        // The activity's own starting intent is reused as the
                                        // result, so its original extras go back together with
                                        // documento.
                                        Intent resultIntent = getIntent();
                                        resultIntent.putExtra("documento", documento);
                                        setResult(RESULT_OK, resultIntent);
                                        finish();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(context, R.string.no_registros, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String detail = json.getString("response");
                        Toast.makeText(context, detail, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
            }
        }
    }
}

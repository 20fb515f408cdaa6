/*
 * Shows a posted cash receipt's summary: one receipt header plus the list of documents it pays,
 * fetched from a SOAP service. onCreate reads the receipt id and calls cargarInformacion, which
 * shows a progress dialog and starts AsyncCallWS. On the background thread, cargarInformacionSOA
 * stores the raw reply in resultSOA. On the UI thread, onPostExecute closes the dialog and passes
 * the success flag to cargarInformacionPost. That method parses resultSOA as JSON, fills the
 * header text views and binds the document rows to a ListView. resultSOA is shared between the two
 * threads and is read only after the background call has reported success.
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

import model.Recibo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.CustomAdapter_Documentos_Recibo;
import util.CustomObject;
import util.Helper;

public class Activity_Detalle_Recibo_Caja_Asentado extends Activity_Base {

    /**
     * Set to this activity in onCreate before any loading starts, because the progress dialog, the
     * toasts and the list adapter are all built from it.
     */
    private Context                 context                 ;
    /**
     * Written on the background thread by cargarInformacionSOA and read on the UI thread by
     * cargarInformacionPost only when the call returned true.
     */
    private String                  resultSOA               ;
    /**
     * Only reciboId is known when the screen opens; every other field is copied from the last
     * element of the service response.
     */
    private Recibo                  recibo                  ;
    private ProgressDialog          progressBar             ;
    private ArrayList<CustomObject> objectsListView         ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_recibo_caja_asentado);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recibo = new Recibo();
        // The launching intent must carry a "reciboId" string extra; it is the only value that
        // identifies which receipt to load and is sent as vReciboid.
        recibo.reciboId = getIntent().getExtras().getString("reciboId");
        context = this;
        // Runs after context is assigned because cargarInformacion builds the progress dialog from
        // it.
        cargarInformacion();
    }

    private void cargarInformacion()
    {
        progressBar = Helper.createProgressBar(context);
        progressBar.show();
        new AsyncCallWS(progressBar).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // The up arrow behaves like the back button; finish() then closes this screen as well.
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a GetResumenReciboCaja request from the global user and client code plus this
     * receipt's id and sends it to the cloud URL held by ApplicationTns. The method returns true
     * once the reply is stored. IO and XML parse failures are printed and give false, which later
     * produces the no-connection toast.
     */
    private Boolean cargarInformacionSOA()
    {
        SoapObject request = new SoapObject("http://ws.example/","GetResumenReciboCaja");
        request.addProperty("User", ((ApplicationTns) getApplication()).getGlbUsuario());
        request.addProperty("vReciboid", recibo.reciboId);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE androidHttpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try
        {
            androidHttpTransport.call("http://ws.example/GetResumenReciboCaja", envelope);
            // The reply is a single primitive whose text is the JSON document parsed in
            // cargarInformacionPost.
            SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
            resultSOA = resultsRequestSOAP.toString();
            return true;
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    private void cargarInformacionPost(Boolean success)
    {
        if (success)
        {
            try
            {
                JSONObject jObject = new JSONObject(resultSOA);
                // If the "success" key is absent, getBoolean throws a JSONException, which is
                // caught below and only printed.
                if (jObject.getBoolean("success")){
                    JSONArray jArray = jObject.optJSONArray("response");

                    objectsListView = new ArrayList<>();
                    objectsListView.clear();
                    // The last array element is the receipt header, not a document, so the loop
                    // stops one short. For example, with 4 elements, indexes 0 to 2 become list
                    // rows and index 3 fills recibo.
                    int limit = jArray.length()-1;

                    for (int i=0 ; i<limit; i++)
                    {
                        JSONObject json_data = jArray.getJSONObject(i);

                        CustomObject documento = new CustomObject();
                        // The adapter receives these values as prop1 to prop8, so changing which
                        // JSON key goes into which prop changes what each row shows.
                        documento.prop1 = json_data.optString("Descrip");
                        documento.prop2 = json_data.optString("Documento");
                        documento.prop3 = json_data.optString("FecVence");
                        documento.prop4 = json_data.optString("Tipoie");
                        documento.prop5 = json_data.optString("Valor");
                        documento.prop6 = json_data.optString("Item");
                        documento.prop7 = json_data.optString("Codigo");
                        documento.prop8 = json_data.optString("DeReciboid");

                        objectsListView.add(documento);
                    }

                    // The header object sits at index limit, the element the loop skipped.
                    JSONObject json_recibo = jArray.getJSONObject(limit);
                    recibo.terId = json_recibo.optString("Terid");
                    recibo.numero = json_recibo.optString("Numero");
                    recibo.fecha = json_recibo.optString("Fecha");
                    recibo.detalle = json_recibo.optString("Detalle");
                    recibo.nomCliente = json_recibo.optString("Cliente");
                    recibo.nomCobrador = json_recibo.optString("Cobrador");
                    recibo.total = json_recibo.optString("Total");
                    recibo.descuento = json_recibo.optString("Descuento");
                    recibo.neto = json_recibo.optString("Neto");
                    recibo.totalFP = json_recibo.optString("TotalFP");
                    recibo.diferencia = json_recibo.optString("Diferencia");
                    recibo.impreso = json_recibo.optBoolean("Impreso");
                    recibo.codPrefijo = json_recibo.optString("Codprefijo");
                    recibo.verSaldo = json_recibo.optBoolean("VerSaldo");
                    recibo.saldo = json_recibo.optString("Saldo");

                    ((TextView) findViewById(R.id.textView_numfactura)).setText("N.º " + recibo.numero);
                    ((TextView) findViewById(R.id.textView_fecha)).setText(recibo.fecha);
                    ((TextView) findViewById(R.id.textView_cliente)).setText(recibo.nomCliente.trim());
                    ((TextView) findViewById(R.id.textView_neto)).setText("$" + recibo.neto);
                    ((TextView) findViewById(R.id.textView_total)).setText("$" + recibo.total);

                    // The adapter is built from the freshly parsed list, so every successful load
                    // replaces the rows shown.
                    CustomAdapter_Documentos_Recibo customAdapter = new CustomAdapter_Documentos_Recibo(context,objectsListView);
                    ListView listaDocumentos = (ListView) findViewById(R.id.ListView_documentos_recibo_caja);
                    listaDocumentos.setAdapter(customAdapter);
                    // Long-pressing a row of the document list opens a context menu.
                    registerForContextMenu(listaDocumentos);
                }
                else
                {
                    // When success is false, "response" holds the server's message, which is shown
                    // as an error alert instead of filling the screen.
                    String response = jObject.getString("response");
                    Helper.sweetAlertError(context,response);
                }



            } catch (JSONException e)
            {
                // A malformed reply is only printed; the screen keeps its empty layout.
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the service call off the UI thread. The dialog it receives is the one cargarInformacion
     * showed, and it is closed when the task ends.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Boolean>
    {
        private ProgressDialog progressDialog;

        public AsyncCallWS(ProgressDialog progressDialog)
        {
            this.progressDialog =  progressDialog;
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // When checkConnection reports no connection, the task skips the service call and
            // returns false.
            if (!checkConnection(findViewById(android.R.id.content), false)) return false;
            return cargarInformacionSOA();
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // The dialog is closed before the result is handled, so it also goes away on failure.
            progressDialog.dismiss();
            cargarInformacionPost(result);
        }
    }
}

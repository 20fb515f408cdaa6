/*
 * Loads the items of one document over SOAP and returns the row the user taps to the calling
 * screen. The document number, date and receipt id come from the launching intent's extras.
 * onCreate shows a progress dialog and starts AsyncCallWS, whose background step runs
 * cargarItemsSOA and leaves the raw reply in resultSOA. onPostExecute parses that JSON, fills the
 * list, and keeps the "response" array in jsonArray so the click listener can turn the tapped
 * position into an ItemDocumento. The item goes back through setResult on the same intent that
 * started the activity.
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

import model.ItemDocumento;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.CustomAdapter_ItemsDoc;
import util.CustomObject;
import util.Helper;

public class Activity_Filtro_Items_Documento extends  Activity_Base{

    /**
     * The activity itself, held so the inner task and the click listener can build adapters and
     * toasts.
     */
    private Context context;
    private ProgressDialog progressBar;
    /**
     * Raw text of the SOAP reply, written by cargarItemsSOA on the background thread and read in
     * onPostExecute; it is only meaningful when that call returned true.
     */
    private String resultSOA;
    /**
     * Document filter values taken from the intent extras and sent unchanged as SOAP properties.
     */
    private String docNumero;
    private String fecha;
    private String reciboId;
    /**
     * Last "response" array; list position i maps to index i, because the adapter rows are built
     * from it in the same order.
     */
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtro_items_documento);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context       = this;
        // The launching intent must carry extras; a missing key yields null, which is then sent as
        // that property's value.
        docNumero     = getIntent().getExtras().getString("docNumero");
        fecha         = getIntent().getExtras().getString("fecha");
               reciboId    = getIntent().getExtras().getString("reciboId");

        // Shown before the task starts and dismissed at the top of onPostExecute, whatever the
        // result.
        progressBar = Helper.createProgressBar(context);
        progressBar.show();
        new AsyncCallWS().execute();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Up/close leaves without calling setResult, so the caller gets no item.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /***************************************************
     *                     SOAP                        *
     ***************************************************/

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            // Without a connection the task returns false, which onPostExecute reports with the
            // no-connection toast.
            if (checkConnection(findViewById(android.R.id.content), false)) {
                return cargarItemsSOA();
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.dismiss();

            // False covers both no connection and an IO or XML error inside cargarItemsSOA.
            if(result) {
                try {
                    JSONObject json  = new JSONObject(resultSOA);
                    // getBoolean throws JSONException if "success" is absent; the catch below only
                    // prints it, so the user sees no message.
                    boolean success = json.getBoolean("success");

                    if(success) {

                        jsonArray = json.optJSONArray("response");
                        ArrayList<CustomObject> custom = new ArrayList<CustomObject>();
                        custom.clear();

                        for(int i = 0; i < jsonArray.length(); i++){

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            CustomObject item       = new CustomObject();
                            // The nine server fields are copied as text into the generic row
                            // object in this order for CustomAdapter_ItemsDoc.
                            item.prop1      = jsonObject.optString("DEDOCUMID");
                            item.prop2      = jsonObject.optString("ITEM");
                            item.prop3      = jsonObject.optString("SALVAL");
                            item.prop4      = jsonObject.optString("VRBASE");
                            item.prop5      = jsonObject.optString("FECVENCE");
                            item.prop6      = jsonObject.optString("DIAS");
                            item.prop7      = jsonObject.optString("CONCODIGO");
                            item.prop8      = jsonObject.optString("CONDESCRIP");
                            item.prop9      = jsonObject.optString("CONCID");
                            custom.add(item);
                        }

                        CustomAdapter_ItemsDoc customAdapter = new CustomAdapter_ItemsDoc(context, custom);
                        ListView listView                   = (ListView) findViewById(R.id.ListView_filtro_items);
                        listView.setAdapter(customAdapter);

                        // The click listener is attached only when there are rows; an empty array
                        // shows the no-records toast instead.
                        if(jsonArray.length() > 0){

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try{
                                        /** Obtengo el item selecionado**/
                                        JSONObject jsonObject = jsonArray.getJSONObject(position);
                                        /** Asigno los valores de la respuesta del webservice, al objeto item **/

                                        ItemDocumento item = new ItemDocumento();
                                        item.concId      = jsonObject.optString("CONCID");
                                        item.item        = jsonObject.optString("ITEM");
                                        item.conCodigo   = jsonObject.optString("CONCODIGO");
                                        item.conDescrip  = jsonObject.optString("CONDESCRIP");
                                        item.salVal      = jsonObject.optString("SALVAL");
                                        // SALVALD loses its dots and its comma becomes a decimal
                                        // point, e.g. "1.234,50" becomes "1234.50"; SALVAL is kept
                                        // as the server sent it.
                                        item.salValD     = jsonObject.optString("SALVALD").replace(".", "").replace(",", ".");
                                        item.deDocumId   = jsonObject.optString("DEDOCUMID");

                                        /** Obtiene el intent que activo esta actividad, y le agrego los datos del item **/
                                        Intent intent = getIntent();
                                        // Reusing the launching intent means the result also
                                        // carries the original extras alongside "item".
                                        intent.putExtra("item",item);

                                        // setResult must come before finish so the caller receives
                                        // RESULT_OK with the item.
                                        setResult(RESULT_OK, intent);
                                        finish();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else{
                            Toast.makeText(context, R.string.no_registros, Toast.LENGTH_LONG).show();
                        }

                    }else{
                        // When success is false, "response" holds the message text shown to the
                        // user.
                        String message = json.getString("response");
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the GetItemForDocumentos request from the user, document filters and client code held
     * in ApplicationTns, then sends it; it returns true and sets resultSOA on success, and false
     * after an IO or XML parsing error. It runs on the task's background thread.
     */
    private Boolean cargarItemsSOA(){

        final String NAMESPACE  = "http://orders.example/";
        final String METHOD    = "GetItemForDocumentos";
        final String SOAP_ACTION = NAMESPACE+METHOD;

        SoapObject soapObject = new SoapObject(NAMESPACE, METHOD);

        /*    propiedades a recibir por el servidor */
        /* ************************************** */
        String usuario = ((ApplicationTns)getApplication()).getGlbUsuario();
        soapObject.addProperty("User", usuario);
        soapObject.addProperty("docNumero", docNumero);
        soapObject.addProperty("fecha", fecha);
        soapObject.addProperty("reciboId", reciboId);
        soapObject.addProperty("Cliente", ((ApplicationTns)getApplication()).getGlbCodigoCliente());
        /* ************************************** */


        SoapSerializationEnvelope soapEnvelope = Helper.getSoapSerializationEnvelope(soapObject);

        HttpTransportSE transportSE = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());

        try {
            transportSE.call(SOAP_ACTION, soapEnvelope);
            // The reply is read as a single primitive whose text is the JSON document parsed later
            // in onPostExecute.
            SoapPrimitive resultSoapPrimitive = (SoapPrimitive) soapEnvelope.getResponse();
            resultSOA = resultSoapPrimitive.toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return false;
    }



}

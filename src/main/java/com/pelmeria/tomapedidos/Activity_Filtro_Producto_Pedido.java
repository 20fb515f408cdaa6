/*
 * Searches articles over SOAP by free text and returns the tapped one to the caller as an
 * Articulo. filtrarArticulos reads the search box, shows a progress dialog and starts AsyncCallWS,
 * which runs filtrarArticulosSOA in the background and leaves the reply in resultSOA.
 * onPostExecute passes the parsed JSON to insertContentList, which builds the list rows and the
 * click listener from the same jsonArray. When the "vKardexid" extra is non-empty, each result
 * array is stored in ApplicationTns and shown again at the next onCreate without a request.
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

import model.Articulo;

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

public class Activity_Filtro_Producto_Pedido extends Activity_Base {

    private Context context;
    /**
     * Captured on the UI thread before the task starts, so the background call sends a fixed
     * value.
     */
    private String txtBusqueda;
    private ProgressDialog progressBar;
    private String resultSOA;
    /**
     * Comes from the intent extras; an empty string turns off storing and restoring results in
     * ApplicationTns.
     */
    private String vKardexid;
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtro_producto_pedido);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context     = this;
        vKardexid   = getIntent().getExtras().getString("vKardexid");

        // The extra must be present, since equals is called on it; a stored list is shown at once
        // only for a non-empty vKardexid.
        if (!vKardexid.equals("") && ((ApplicationTns)getApplication()).getJsonArrayArticulos() != null) {
            // A null argument tells insertContentList to use the stored array instead of a server
            // reply.
            insertContentList(null);
        }
    }

    /***************************************************
     *                      EVENTOS                    *
     ***************************************************/
    public void filtrarArticulos(View v) {

        ocultarTeclado(v);

        progressBar = Helper.createProgressBar(context);
        progressBar.show();

        /** obtiene el texto a buscar al momento de clickear el boton **/
        txtBusqueda = ((EditText) findViewById(R.id.editText_articulo_pedido)).getText().toString().trim();
        // The dialog is passed to the task, which dismisses it in onPostExecute.
        new AsyncCallWS(progressBar).execute();

    }

    public void ocultarTeclado(View v) {
        /** Oculta el teclado **/
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }



    /***************************************************
     *                      PRIVATE                    *
     ***************************************************/

    private void insertContentList(JSONObject jsonResponse) {

        try {

            if (jsonResponse == null) {
                jsonArray = ((ApplicationTns) getApplication()).getJsonArrayArticulos();

            } else {

                jsonArray = jsonResponse.optJSONArray("response");
                if (!vKardexid.equals("")) {
                    ((ApplicationTns) getApplication()).setJsonArrayArticulos(jsonArray);
                }
            }

            ArrayList<CustomObject> custom = new ArrayList<>();
            custom.clear();

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                CustomObject item = new CustomObject();
                item.prop1 = jsonObject.optString("vNombre");
                // Two summary lines per row; for vCodigo "A1" and vGrupart "G2" the second line
                // reads "Codigo: A1   Grupo: G2".
                item.prop2 = "Codigo: "    + jsonObject.optString("vCodigo")
                           + "   Grupo: "   + jsonObject.optString("vGrupart");
                item.prop3 = "Referencia: " + jsonObject.optString("vReferencia")
                           + "  IVA: "     + jsonObject.optString("vPorciva");
                custom.add(item);
            }

            CustomAdapter_Tercero customAdapter = new CustomAdapter_Tercero(context, custom);
            ListView listView = (ListView) findViewById(R.id.listView_productos_pedido);
            listView.setAdapter(customAdapter);

            // The listener is set only when there are rows; otherwise the no-records toast is
            // shown.
            if (jsonArray.length() > 0) {

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            /** Obtengo el item selecionado**/
                            JSONObject jsonObject = jsonArray.getJSONObject(position);
                            /** Asigno los valores de la respuesta del webservice, al objeto articulo seleccionado **/

                            Articulo articulo           = new Articulo();
                            articulo.Id                 = jsonObject.optString("vMatId");
                            articulo.Nombre             = jsonObject.optString("vNombre");
                            articulo.Codigo             = jsonObject.optString("vCodigo");
                            // Discounts only have their comma turned into a dot ("5,5" becomes
                            // "5.5"); prices also lose their dots first, so "12.500,75" becomes
                            // "12500.75".
                            articulo.Descuento          = jsonObject.optString("vDescuento").replace(",",".");
                            articulo.PrecioMayor        = jsonObject.optString("vPrecioM").replace(".","").replace(",",".");
                            articulo.PrecioDetal        = jsonObject.optString("vPrecio").replace(".","").replace(",",".");
                            articulo.CadenaBodega       = jsonObject.optString("vExistenciasXBodega");
                            articulo.DescuentoFijo      = jsonObject.optBoolean("vDescuentoFijo");
                            articulo.PrecioFijo         = jsonObject.optBoolean("vPrecioFijo");
                            articulo.CadenaPrecios      = jsonObject.optString("vAllPrecios");
                            articulo.Referencia         = jsonObject.optString("vReferencia");
                            articulo.OcultarExistencias = jsonObject.optBoolean("vOcultarExistencias");
                            articulo.TipSerial          = jsonObject.optString("vTipSerial");
                            articulo.DescEsp            = jsonObject.optString("vDctoEsp").replace(",",".");
                            articulo.ShowDescEsp        = jsonObject.optBoolean("vViewDctoEsp");
                            articulo.SelListPrecios     = jsonObject.optBoolean("vSelListPrecios");
                            // Splits on a literal pipe, escaped because split takes a regex;
                            // "a|b|c" gives three entries, and an empty field gives a single empty
                            // string.
                            articulo.LPrecios           = jsonObject.optString("vLPrecios").split("\\|");
                            articulo.LPreciosM          = jsonObject.optString("vLPreciosM").split("\\|");

                            /** Obtiene el intent que activo esta actividad, y le agrego los datos del articulo **/
                            Intent intent = getIntent();
                            // putExtra with a custom object requires Articulo to be Serializable
                            // or Parcelable; the caller reads it under "articulo".
                            intent.putExtra("articulo", articulo);

                            setResult(RESULT_OK, intent);
                            // setResult runs before finish so the caller receives RESULT_OK and
                            // the article.
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Toast.makeText(context, R.string.no_registros, Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***************************************************
     *                   BOTTOM MENU                   *
     ***************************************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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
        /**
         * The dialog created by filtrarArticulos, kept so onPostExecute can dismiss it.
         */
        private ProgressDialog progressDialog;

        public AsyncCallWS(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Without a connection this returns false, which leads to the no-connection toast.
            if (checkConnection(findViewById(android.R.id.content), false)) {
                return filtrarArticulosSOA();
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();

            if(result) {
                try {

                    JSONObject jsonResponse  = new JSONObject(resultSOA);
                    // A missing "success" throws JSONException; the catch below only prints it, so
                    // the user sees nothing.
                    boolean success          = jsonResponse.getBoolean("success");

                    if(success) {

                        insertContentList(jsonResponse);

                    }else{
                        // When success is false, "response" carries the server's message text.
                        String message = jsonResponse.getString("response");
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
     * Sends GetArticulos with vKardexid, the search text and the user, supervisor flag and client
     * code from ApplicationTns. It returns true after storing the reply text in resultSOA, or
     * false after an IO or XML parsing error. It runs on the task's background thread.
     */
    private Boolean filtrarArticulosSOA(){

        final String NAMESPACE   = "http://orders.example/";
        final String METHOD      = "GetArticulos";
        final String SOAP_ACTION = NAMESPACE + METHOD;

        String glbUsuario    = ((ApplicationTns)getApplication()).getGlbUsuario();
        Boolean userSuper    = ((ApplicationTns)getApplication()).getGlbUserSuper();


        SoapObject soapObject = new SoapObject(NAMESPACE, METHOD);

        /*    propiedades a recibir por el servidor */
        /* ************************************** */
        soapObject.addProperty("vKardexid", vKardexid);
        soapObject.addProperty("Texto", txtBusqueda);
        soapObject.addProperty("User", glbUsuario);
        soapObject.addProperty("Supervisor", userSuper);
        soapObject.addProperty("Cliente", ((ApplicationTns)getApplication()).getGlbCodigoCliente());

        /* ************************************** */

        SoapSerializationEnvelope soapEnvelope = Helper.getSoapSerializationEnvelope(soapObject);
        HttpTransportSE transportSE = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());

        try {
            transportSE.call(SOAP_ACTION, soapEnvelope);
            // The reply is read as a single primitive whose text is the JSON parsed in
            // onPostExecute.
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

/*
 * Loads one posted invoice from a SOAP web service by its kardex id, shows its header totals and
 * article lines, and can print it. Each network call goes through runThread, which shows the
 * progress dialog and starts an AsyncCallWS tagged with an action. In the background the task
 * checks the connection and calls the matching SOAP method, which stores the raw reply in
 * resultSOA; the post step for the same action dismisses the dialog and parses that reply on the
 * UI thread. The invoice reply fills factura and objectsListView, and printing needs both plus the
 * print headers, fetched on the first print and cached in encabezado.
 */
package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import model.EncabezadoImpresion;
import model.Kardex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.CustomAdapter_Articulos_Pedido;
import util.CustomObject;
import util.Helper;
import util.Impresora;

public class Activity_Detalle_Factura_Asentada extends Activity_Base {

    /**
     * Only vKardexid is set in onCreate; the other fields come from the last element of the
     * invoice reply.
     */
    private Kardex factura;
    /**
     * Action tags passed to AsyncCallWS; the same tag selects both the background call and the
     * post handler.
     */
    private static final String CARGAR_INFORMACION = "cargar_informacion";
    private static final String CARGAR_EMCABEZADOS = "cargar_encabezados";
    /**
     * Article lines of the invoice; null until a successful invoice reply is parsed, and printing
     * is refused while it is null or empty.
     */
    private ArrayList<CustomObject> objectsListView;
    /**
     * Raw JSON text of the latest SOAP reply, written in the background and read in the post
     * handler; both actions share this one field.
     */
    private String resultSOA;
    private ProgressDialog progressBar;
    /**
     * Print headers and footers, null until the first successful header fetch; later prints reuse
     * them without another request.
     */
    private EncabezadoImpresion encabezado = null;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_factura_asentada);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        factura = new Kardex();
        context = this;
        Intent intent = getIntent();
        Bundle parametros = intent.getExtras();
        // The caller must pass the id in the vKardexid extra; it becomes the key of the invoice
        // request.
        factura.vKardexid = parametros.getString("vKardexid");
        progressBar = Helper.createProgressBar(context);
        // The progress dialog must exist before this call because runThread shows it.
        runThread(CARGAR_INFORMACION);
    }

    public void showGuiaFactura(View v) {

        Intent i = new Intent(this, Activity_Guia_Factura.class);
        // Passes the same factura object, so fields filled by the loaded reply go along; before
        // loading finishes only vKardexid is set.
        i.putExtra("factura", factura);
        startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The print menu is inflated only for users who are neither admin nor demo; for the rest
        // the action bar has no print item.
        if (!((ApplicationTns) getApplication()).getGlbUserAdmin() && !((ApplicationTns) getApplication()).getGlbDemo()) {
            getMenuInflater().inflate(R.menu.menu_factura_asentada, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            case R.id.imprimir:
                showImprimirFactura();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showImprimirFactura() {
        // Printing needs at least one article line; without one a warning is shown and no request
        // is made.
        if (objectsListView != null && objectsListView.size() > 0) {
            if (encabezado == null) {
                // First print: the headers are fetched and cargarEncabezadosPost opens the print
                // dialog when they arrive.
                runThread(CARGAR_EMCABEZADOS);
            } else {
                Impresora imp = new Impresora();
                imp.showDialogImprimir(context, factura, objectsListView, encabezado, "FV");
            }
        } else {
            String msj = "La factura no tiene articulos";
            Helper.sweetAlertWarning(context, msj);
        }
    }

    private void runThread(String action) {
        progressBar.show();
        // A new task is created per call because an AsyncTask instance can be executed only once.
        new AsyncCallWS(action).execute();
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {

        private String proces;

        public AsyncCallWS(String proces) {
            this.proces = proces;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Without a connection the task returns false, which the post handler reports with the
            // no-connection toast.
            boolean process = checkConnection(findViewById(android.R.id.content), false);
            if (!process) {
                return false;
            }
            switch (proces) {
                case CARGAR_INFORMACION:
                    return cargarInformacionSOA();
                case CARGAR_EMCABEZADOS:
                    return cargarEncabezadosSOA();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Runs on the UI thread; each post handler dismisses the progress dialog shown by
            // runThread.
            switch (proces) {
                case CARGAR_INFORMACION:
                    cargarInformacionPost(result);
                    break;
                case CARGAR_EMCABEZADOS:
                    cargarEncabezadosPost(result);
                    break;
            }

        }
    }

    private Boolean cargarInformacionSOA() {

        String userSingleKey = ((ApplicationTns) getApplication()).getGlbUsuario();

        // Requests the invoice summary by kardex id, user and client code; the endpoint URL comes
        // from ApplicationTns.
        SoapObject request = new SoapObject("http://tomapedidos.example/", "GetResumenPedidoFactura");
        request.addProperty("vKardexid", factura.vKardexid);
        request.addProperty("User", userSingleKey);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());


        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE httpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());


        try {
            httpTransport.call("http://tomapedidos.example/GetResumenPedidoFactura", envelope);
            // The reply is a single primitive whose text is a JSON string, parsed later in
            // cargarInformacionPost.
            SoapPrimitive resultSoap = (SoapPrimitive) envelope.getResponse();

            resultSOA = resultSoap.toString();

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
        }
        // Reached after an I/O or XML parsing error; the post handler treats it as no server
        // connection.
        return false;
    }

    private void cargarInformacionPost(Boolean result) {
        progressBar.dismiss();
        if (result) {
            try {
                JSONObject responseObject = new JSONObject(resultSOA);
                // When success is true, response is an array of rows; when false, response is an
                // error message string.
                if (responseObject.getBoolean("success")) {
                    JSONArray items = responseObject.optJSONArray("response");
                    objectsListView = new ArrayList<>();
                    objectsListView.clear();
                    JSONObject json;
                    //recorrer json de articulos
                    for (int i = 0; i < items.length() - 1; i++) {
                        json = items.getJSONObject(i);
                        CustomObject item = new CustomObject();
                        // optString gives an empty string for a missing key, so an incomplete line
                        // still becomes a row.
                        item.prop1 = json.optString("NomArticulo");
                        item.prop2 = json.optString("CanLista");
                        item.prop3 = json.optString("PrecioLista");
                        item.prop4 = json.optString("Descuento");
                        item.prop5 = json.optString("ParcVta");
                        item.prop6 = json.optString("Codigo");
                        item.prop7 = json.optString("DeKardexid");
                        item.prop8 = json.optString("SerialLote");
                        objectsListView.add(item);
                    }
                    int lastIndex = items.length() - 1;
                    //recorrer json con encabezado
                    json = items.getJSONObject(lastIndex);
                    factura.TerId = json.optString("Cliente");
                    factura.NIT = json.optString("NIT");
                    factura.CodPedido = json.optString("CodPedido");
                    factura.NomCliente = json.optString("NomCliente");
                    factura.NomVendedor = json.optString("NomVendedor");
                    factura.Fecha = json.optString("Fecha");
                    factura.FechaEntrega = json.optString("FechaEntrega");
                    factura.FormaPago = json.optString("FormaPago");
                    factura.Base = json.optString("Base");
                    factura.IVA = json.optString("IVA");
                    factura.Total = json.optString("Total");
                    factura.FechaVence = json.optString("FechaVence");
                    factura.Observaciones = json.optString("Observaciones");
                    factura.PlazoDias = json.optString("PlazoDias");
                    factura.Apartado = json.optString("Apartado");
                    factura.FecAsentado = json.optString("FecAsentado");
                    // optBoolean gives false when the key is absent.
                    factura.Gnomodfecven = json.optBoolean("Gnomodfecven");
                    factura.Gimpseriallote = json.optBoolean("Gimpseriallote");
                    factura.Guia = json.optString("Guia");
                    factura.FecGuia = json.optString("FecGuia");
                    factura.EntTransPor = json.optString("EntTransPor");
                    factura.DescriptFormapagoDFP = json.optString("DescripFormapagoFp");
                    ((TextView) findViewById(R.id.textView_numfactura)).setText(factura.CodPedido);
                    ((TextView) findViewById(R.id.textView_nom_cliente)).setText(factura.NomCliente);
                    ((TextView) findViewById(R.id.textView_fecha)).setText(factura.Fecha);
                    ((TextView) findViewById(R.id.textView_valor_base)).setText("$" + factura.Base);
                    ((TextView) findViewById(R.id.textView_valor_iva)).setText("$" + factura.IVA);
                    ((TextView) findViewById(R.id.textView_total)).setText("$" + factura.Total);

                    CustomAdapter_Articulos_Pedido adapter = new CustomAdapter_Articulos_Pedido(context, objectsListView);
                    ListView listView = (ListView) findViewById(R.id.listView_articulos_factura);
                    listView.setAdapter(adapter);
                    registerForContextMenu(listView);
                } else {
                    String strError = responseObject.getString("response");
                    Helper.sweetAlertError(context, strError);
                }
            } catch (JSONException e) {
                // A malformed reply is only logged; the dialog is already dismissed and the screen
                // keeps its earlier contents.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }

    private Boolean cargarEncabezadosSOA() {

        String userSingleKey = ((ApplicationTns) getApplication()).getGlbUsuario();

        SoapObject request = new SoapObject("http://tomapedidos.example/", "GetEncabezadosPies");
        request.addProperty("User", userSingleKey);
        // Asks for headers of type FV, the same type code later passed to showDialogImprimir.
        request.addProperty("Tipo", "FV");
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());

        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE httpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());


        try {
            httpTransport.call("http://tomapedidos.example/GetEncabezadosPies", envelope);
            SoapPrimitive resultSoap = (SoapPrimitive) envelope.getResponse();

            resultSOA = resultSoap.toString();

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    private void cargarEncabezadosPost(Boolean result) {
        progressBar.dismiss();
        if (result) {
            try {
                JSONObject responseObject = new JSONObject(resultSOA);
                if (responseObject.getBoolean("success")) {
                    JSONObject json = responseObject.getJSONObject("response");
                    // Cached so later prints skip this request.
                    encabezado = Helper.getEncabezadoFactura(json);
                    Impresora imp = new Impresora();
                    // Completes the print started in showImprimirFactura by opening the print
                    // dialog directly.
                    imp.showDialogImprimir(context, factura, objectsListView, encabezado, "FV");
                } else {
                    String strError = responseObject.getString("response");
                    // Unlike the invoice load, which shows an alert, a header error is shown as a
                    // toast.
                    Toast.makeText(context, strError, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }

}

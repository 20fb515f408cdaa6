/*
 * Shows one sales invoice, identified by the vKardexid extra, with its article lines and totals,
 * and lets the user delete lines and post (asentar) the invoice through SOAP calls. Each server
 * action goes through runThread, which shows the shared progress dialog and starts an AsyncCallWS
 * tagged with one of three action keys. doInBackground dispatches to the matching SOA method,
 * which stores the raw reply string in resultSOA, and onPostExecute then dispatches on the UI
 * thread to the matching Post method, which parses that reply as JSON with a boolean success and a
 * response. Deleting and posting are checked against FecAsentado, which a load must fill first.
 */
package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import model.Kardex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.Constants;
import util.CustomAdapter_Articulos_Pedido;
import util.CustomObject;
import util.Helper;

public class Activity_Detalle_Factura_Venta extends Activity_Base {

    private Context context;
    /**
     * Invoice state used by every step: onCreate sets only vKardexid, cargarInformacionPost fills
     * the other fields from the server, and the same object is passed as an extra to the
     * add-article and payment screens.
     */
    private Kardex factura = new Kardex();
    /**
     * Rows shown in the list, rebuilt on each successful load; onContextItemSelected indexes it by
     * list position, so it must stay in the same order as the adapter's data.
     */
    private ArrayList<CustomObject> objectsListView;
    /**
     * Holds the exception message of a failed posting call so asentarFacturaPost can append it to
     * the no-connection toast; the load and delete calls never write it.
     */
    private String errorResult = "";
    /**
     * DeKardexid of the line chosen for deletion, set on the UI thread before the background
     * delete call reads it.
     */
    private String articuloId;
    /**
     * One reply field serves all three actions: each SOA method writes it in the background and
     * the matching Post method reads it afterwards.
     */
    private String resultSOA;
    private ProgressDialog progressBar;

    /**
     * Action keys given to AsyncCallWS; both of its switch statements dispatch on these values, so
     * a new action needs a case in each.
     */
    private static final String CARGAR_INFORMACION = "cargar";
    private static final String ELIMINAR_DETALLE = "eliminar";
    private static final String ASENTAR_FACTURA = "asentar";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_factura_venta);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Every SOAP request sends this id to name the invoice, so it is the only value the screen
        // needs from its caller.
        factura.vKardexid = extras.getString("vKardexid");

        // The dialog is created once and reused by every runThread call; loading starts at once so
        // the header and lines appear without user action.
        progressBar = Helper.createProgressBar(context);
        runThread(CARGAR_INFORMACION);
    }

    /**
     * Opens the article picker with the current invoice and Constants.DAD_DETALLE_FACTURA under
     * the extra key "dad".
     */
    public void addArticuloOnClick(View view) {
        Intent intent = new Intent(context, Activity_Articulo_Pedido.class);
        intent.putExtra("pedido", factura);
        intent.putExtra("dad", Constants.DAD_DETALLE_FACTURA);
        startActivity(intent);
    }

    /**
     * Opens the payment-method filter with the invoice object as it stood after the last load.
     */
    public void addPagoOnClick(View view) {
        Intent intent = new Intent(context, Activity_Filtro_FormasPago.class);
        intent.putExtra("factura", factura);
        startActivity(intent);

    }

    /**
     * Adds a single item with id 0, which is the id onContextItemSelected checks for.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(Menu.NONE, 0, Menu.NONE, "Eliminar");
    }

    /**
     * Maps the long-pressed row back to its CustomObject by list position; for item 0 the line is
     * deleted only while FecAsentado is empty, otherwise a warning is shown.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        CustomObject object = objectsListView.get(info.position);

        if (item.getItemId() == 0) {
            if (factura.FecAsentado.isEmpty()){
                // prop7 carries the line's DeKardexid, set in cargarInformacionPost and sent as
                // vDeKardexid by the delete call.
                articuloId = object.prop7;
                runThread(ELIMINAR_DETALLE);
            }
            else {
                Helper.sweetAlertWarning(context, "La factura se encuentra asentada");
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when the user is neither admin nor in demo mode; the method
        // returns true either way.
        if (!((ApplicationTns) getApplication()).getGlbUserAdmin() && !((ApplicationTns) getApplication()).getGlbDemo()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_detalle_factura, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        // nuevo opens a new-invoice screen without extras; asentar asks for confirmation only when
        // the invoice has no posting date; home goes back and also finishes this activity.
        switch (item.getItemId()) {
            case R.id.nuevo:
                intent.setClass(context, Activity_Nueva_Factura_Venta.class);
                startActivity(intent);
                return true;
            case R.id.asentar:
                if (factura.FecAsentado.isEmpty()){
                    confirmarAsentarFactura();
                }
                else
                    Helper.sweetAlertWarning(context, "La factura se encuentra asentada");
                return true;
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; only Aceptar starts the posting task,
     * while Cancelar just closes it.
     */
    private void confirmarAsentarFactura() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("¿Desea asentar la factura?");
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                runThread(ASENTAR_FACTURA);
            }
        });
        builder.setNegativeButton("Cancelar", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the dialog before starting the task; onPostExecute dismisses it for every action,
     * including failures and the no-connection case.
     */
    private void runThread(String accion) {
        progressBar.show();
        new AsyncCallWS(accion).execute();
    }

    /**
     * Runs one server action off the UI thread; the action comes from the constructor, not from
     * the execute arguments.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {

        private String proces;

        public AsyncCallWS(String proces) {
            this.proces = proces;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // With no connection the task returns false, which each Post method reports as a
            // server-connection toast.
            if (!checkConnection(findViewById(android.R.id.content), false))
                return false;

            switch (proces) {
                case CARGAR_INFORMACION:
                    return cargarInformacionSOA();
                case ELIMINAR_DETALLE:
                    return eliminarArticuloSOA();
                case ASENTAR_FACTURA:
                    return asentarFacturaSOA();
            }
            // Reached only for an unknown action key; onPostExecute then just dismisses the
            // dialog.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.dismiss();
            switch (proces) {
                case CARGAR_INFORMACION:
                    cargarInformacionPost(result);
                    break;
                case ELIMINAR_DETALLE:
                    eliminarArticuloPost(result);
                    break;
                case ASENTAR_FACTURA:
                    asentarFacturaPost(result);
                    break;
            }
        }

    }

    /**
     * Sends GetResumenPedidoFactura with the invoice id, current user and client code; on success
     * the reply string goes to resultSOA and true is returned. IO or XML parse errors are printed
     * and give false, which the Post step treats as no connection.
     */
    private Boolean cargarInformacionSOA() {
        String user = ((ApplicationTns) getApplication()).getGlbUsuario();
        SoapObject request = new SoapObject("http://orders.example/", "GetResumenPedidoFactura");
        request.addProperty("vKardexid", factura.vKardexid);
        request.addProperty("User", user);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope soapEnvelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE httpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            httpTransport.call("http://orders.example/GetResumenPedidoFactura", soapEnvelope);
            resultSOA = ((SoapPrimitive) soapEnvelope.getResponse()).toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void cargarInformacionPost(Boolean respuesta) {
        if (respuesta) {
            try {
                // A reply that is not valid JSON, or lacks success, lands in the JSONException
                // catch, which only prints the stack trace and leaves the screen as it was.
                JSONObject jsonObject = new JSONObject(resultSOA);
                Boolean success = jsonObject.getBoolean("success");

                if (success) {
                    //cargar articulos
                    JSONArray pedidos = jsonObject.optJSONArray("response");
                    objectsListView = new ArrayList<>();
                    objectsListView.clear();
                    // The last array element is the invoice header and all earlier ones are
                    // article lines: for a 4-element array, indices 0 to 2 become rows and index 3
                    // fills factura. An empty array gives lasIndex -1, so getJSONObject(-1) throws
                    // JSONException before any view is updated.
                    int lasIndex = pedidos.length() - 1;
                    for (int i = 0; i < lasIndex; i++) {
                        JSONObject pedido = pedidos.getJSONObject(i);
                        CustomObject item = new CustomObject();
                        item.prop1 = pedido.optString("NomArticulo");
                        item.prop2 = pedido.optString("CanLista");
                        item.prop3 = pedido.optString("PrecioLista");
                        item.prop4 = pedido.optString("Descuento");
                        item.prop5 = pedido.optString("ParcVta");
                        item.prop6 = pedido.optString("Codigo");
                        item.prop7 = pedido.optString("DeKardexid");
                        objectsListView.add(item);
                    }

                    //cargar factura
                    JSONObject facturaJO = pedidos.getJSONObject(lasIndex);
                    factura.TerId = facturaJO.optString("Cliente");
                    factura.NIT = facturaJO.optString("NIT");
                    factura.CodPedido = facturaJO.optString("CodPedido");
                    factura.NomCliente = facturaJO.optString("NomCliente");
                    factura.NomVendedor = facturaJO.optString("NomVendedor");
                    factura.Fecha = facturaJO.optString("Fecha");
                    factura.FechaEntrega = facturaJO.optString("FechaEntrega");
                    factura.FormaPago = facturaJO.optString("FormaPago");
                    factura.Base = facturaJO.optString("Base");
                    factura.IVA = facturaJO.optString("IVA");
                    factura.Total = facturaJO.optString("Total");
                    factura.FechaVence = facturaJO.optString("FechaVence");
                    factura.Observaciones = facturaJO.optString("Observaciones");
                    factura.PlazoDias = facturaJO.optString("PlazoDias");
                    factura.Apartado = facturaJO.optString("Apartado");
                    // The code treats an empty FecAsentado as not yet posted; this value gates
                    // both deletion and posting.
                    factura.FecAsentado = facturaJO.optString("FecAsentado");
                    factura.Gnomodfecven = facturaJO.optBoolean("GNOMODFECVEN");

                    TextView textView = findViewById(R.id.textView_numfactura);
                    textView.setText(factura.CodPedido);

                    textView = findViewById(R.id.textView_nom_cliente);
                    textView.setText(factura.NomCliente);

                    textView = findViewById(R.id.textView_fecha);
                    textView.setText(factura.Fecha);

                    textView = findViewById(R.id.textView_valor_base);
                    // Amounts are shown as the server's strings with a dollar sign in front, with
                    // no local formatting.
                    textView.setText("$" + factura.Base);

                    textView = findViewById(R.id.textView_valor_iva);
                    textView.setText("$" + factura.IVA);

                    textView = findViewById(R.id.textView_total);
                    textView.setText("$" + factura.Total);

                    // A new adapter is built on each load from the freshly filled list.
                    CustomAdapter_Articulos_Pedido customAdapter = new CustomAdapter_Articulos_Pedido(context, objectsListView);
                    ListView listView = findViewById(R.id.listView_articulos_factura);
                    listView.setAdapter(customAdapter);
                    // Registering the list enables the long-press menu built in
                    // onCreateContextMenu.
                    registerForContextMenu(listView);
                } else {
                    // On failure response is a plain message string, shown in an error alert.
                    String response = jsonObject.getString("response");
                    Helper.sweetAlertError(context, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
    }

    /**
     * Same request pattern as the load call, using EliminarDetallePedido with the invoice id and
     * the selected line id from articuloId.
     */
    private Boolean eliminarArticuloSOA() {
        SoapObject request = new SoapObject("http://orders.example/", "EliminarDetallePedido");
        request.addProperty("User", ((ApplicationTns) getApplication()).getGlbUsuario());
        request.addProperty("vKardexid", factura.vKardexid);
        request.addProperty("vDeKardexid", articuloId);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope soapEnvelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE httpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            httpTransport.call("http://orders.example/EliminarDetallePedido", soapEnvelope);
            resultSOA = ((SoapPrimitive) soapEnvelope.getResponse()).toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void eliminarArticuloPost(Boolean respuesta) {
        if (respuesta) {
            try {
                JSONObject jsonObject = new JSONObject(resultSOA);
                Boolean success = jsonObject.getBoolean("success");
                // Read before the branch because both the success toast and the error alert show
                // it.
                String response = jsonObject.getString("response");

                if (success) {
                    Toast.makeText(context, response, Toast.LENGTH_LONG).show();
                    // Restarts this screen with its own intent, so onCreate reloads the invoice
                    // and the deleted line disappears; finish removes the old instance from the
                    // back stack.
                    startActivity(getIntent());
                    finish();
                } else {
                    Helper.sweetAlertError(context, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
    }

    /**
     * Unlike the other two calls, failures here keep the exception message in errorResult instead
     * of printing a stack trace.
     */
    private Boolean asentarFacturaSOA() {

        String user = ((ApplicationTns) getApplication()).getGlbUsuario();
        SoapObject request = new SoapObject("http://orders.example/", "AsentarFacturaVenta");
        request.addProperty("vKardexid", factura.vKardexid);
        request.addProperty("User", user);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());

        SoapSerializationEnvelope soapEnvelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE httpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            httpTransport.call("http://orders.example/AsentarFacturaVenta", soapEnvelope);
            resultSOA = ((SoapPrimitive) soapEnvelope.getResponse()).toString();
            return true;
        } catch (IOException e) {
            errorResult = e.getMessage();
        } catch (XmlPullParserException e) {
            errorResult = e.getMessage();
        }
        return false;
    }

    private void asentarFacturaPost(Boolean respuesta) {
        // The failure toast appends errorResult, which stays empty until a posting call throws.
        if (respuesta) {
            try {
                JSONObject jsonObject = new JSONObject(resultSOA);
                Boolean success = jsonObject.getBoolean("success");

                if (success) {
                    String response = jsonObject.getString("response");
                    Toast.makeText(context, response, Toast.LENGTH_LONG).show();
                    // After posting, the invoice opens in the posted-invoice screen, keyed by the
                    // same vKardexid, and this screen is closed.
                    Intent intent = new Intent(context, Activity_Detalle_Factura_Asentada.class);
                    intent.putExtra("vKardexid", factura.vKardexid);
                    startActivity(intent);
                    finish();
                } else {
                    String response = jsonObject.getString("response");
                    Helper.sweetAlertError(context,response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(context, getString(R.string.no_conexion_servidor) + errorResult, Toast.LENGTH_LONG).show();
    }

}

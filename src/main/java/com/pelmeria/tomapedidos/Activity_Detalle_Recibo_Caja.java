/*
 * Shows one cash receipt's detail lines and totals, loaded from a SOAP service, and lets the user
 * delete a line, open related screens and print the receipt. Every server call goes through
 * runThread, which shows the shared progress dialog and starts an AsyncCallWS tagged with one of
 * four action strings. doInBackground dispatches on that tag to a method that stores the raw reply
 * text in resultSOA, and onPostExecute dispatches on the same tag to the matching handler, which
 * parses that text on the UI thread. Printing is a chain: the headers are fetched once and cached,
 * then a save call marks the receipt printed while the print dialog opens.
 */
package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import model.EncabezadoImpresion;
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
import util.Impresora;

/**
 * Needs a "reciboId" string extra in the starting intent, and reads user, client code and service
 * URL from the ApplicationTns application object on every call.
 */
public class Activity_Detalle_Recibo_Caja extends Activity_Base {

    private Context context;
    /**
     * Starts with only reciboId set; the other fields are filled by cargarInformacionPost and are
     * then passed whole to the child screens and the printer dialog.
     */
    private Recibo recibo;
    /**
     * Shown by runThread and dismissed in onPostExecute, so each task started through runThread
     * shows it for exactly its own lifetime.
     */
    public ProgressDialog progressBar;
    /**
     * Stays null until the first successful load, which is why showImprimirRecibo checks for null.
     * Its order matches the list adapter, so a context-menu position indexes it directly.
     */
    private ArrayList<CustomObject> objectsListView;
    /**
     * Print header and footer data, cached after the first successful GetEncabezadosPies call so
     * later prints skip that request.
     */
    private EncabezadoImpresion encabezado = null;
    /**
     * The four task tags must stay distinct, because both doInBackground and onPostExecute switch
     * on them to pick the paired background and UI methods.
     */
    private static final String CARGAR_INFORMACION = "cargar";
    private static final String ELIMINAR_DETALLE = "eliminar";
    private static final String CARGAR_EMCABEZADOS = "cargar_encabezados";
    private static final String IMPRIMIR_RECIBO = "imprimir_recibo";
    /**
     * resultSOA carries the reply from a background method to its handler. Two overlapping tasks
     * would write the same field, so each handler reads whatever reply arrived last. deReciboid is
     * set from the chosen row just before a delete task starts.
     */
    private String resultSOA, deReciboid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_recibo_caja);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        recibo = new Recibo();
        recibo.reciboId = getIntent().getExtras().getString("reciboId");
        progressBar = Helper.createProgressBar(context);
        // The first load starts at once, and the screen shows no rows or totals until
        // cargarInformacionPost fills them.
        runThread(CARGAR_INFORMACION);
    }

    /**
     * The receipt object goes along with the intent, so the next screen sees the header values
     * from the latest load.
     */
    public void documentoOnClick(View v) {
        Intent i = new Intent(context, Activity_Documento_Recibo.class);
        i.putExtra("recibo", recibo);
        startActivity(i);
    }

    public void conceptoOnClick(View v) {
        Intent i = new Intent(context, Activity_Concepto_Recibo_Caja.class);
        i.putExtra("recibo", recibo);
        startActivity(i);
    }

    public void impItemsOnClick(View v) {
        Intent i = new Intent(context, Activity_Importar_Items.class);
        i.putExtra("recibo", recibo);
        startActivity(i);
    }

    /**
     * Only ever disables. Nothing here re-enables the three buttons, so after printing they stay
     * off until the activity is recreated.
     */
    public void blockButtonAction() {
        if (recibo.impreso) {
            findViewById(R.id.accion_documento).setEnabled(false);
            findViewById(R.id.accion_concepto).setEnabled(false);
            findViewById(R.id.accion_allitems).setEnabled(false);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // A printed receipt gets an empty menu, so its lines cannot be deleted.
        if (!recibo.impreso) {
            menu.add(Menu.NONE, 0, Menu.NONE, "Eliminar");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the row index in the list, and it maps one-to-one onto objectsListView
        // because the adapter is built from that same list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        CustomObject customObject = objectsListView.get(info.position);
        switch (item.getItemId()) {
            case 0:
                // prop8 holds the row's DeReciboid from the summary reply, which the delete
                // request sends as vDeReciboid.
                deReciboid = customObject.prop8;
                runThread(ELIMINAR_DETALLE);
                break;
        }
        // Returns the superclass result even after handling the delete, so the item is not
        // reported as consumed here.
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detalle_recibo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case android.R.id.home:
                // Calls finish after onBackPressed so the activity closes even if the back
                // handling does not end it.
                onBackPressed();
                finish();
                return true;
            case R.id.nuevo:
                intent.setClass(context, Activity_Nuevo_Recibo_Caja.class);
                // Action "A" is passed to the new-receipt screen, which decides what it means.
                intent.putExtra("action", "A");
                startActivity(intent);
                return true;
            case R.id.imprimir:
                showImprimirRecibo();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showImprimirRecibo() {
        // Printing needs at least one detail row. An empty or never-loaded list only shows a
        // warning.
        if (objectsListView != null && objectsListView.size() > 0) {
            /** Presentar dialog imprimir*/
            if (encabezado == null) {
                // With no cached header yet, this loads it first. cargarEncabezadosPost then
                // stores it and calls this method again, which takes the else branch.
                runThread(CARGAR_EMCABEZADOS);
            } else {
                // The save call that marks the receipt printed runs in the background while the
                // print dialog opens at once, so the dialog does not wait for the server to
                // confirm.
                runThread(IMPRIMIR_RECIBO);
                Impresora im = new Impresora();
                im.showDialogImprimir(context, recibo, objectsListView, encabezado, "RC");
            }
        } else {
            Helper.sweetAlertWarning(context, "El recibo no tiene detalles");
        }
    }

    private void runThread(String proces) {
        // The dialog is shown on the calling thread before the task starts. onPostExecute
        // dismisses it whatever the outcome.
        progressBar.show();
        new AsyncCallWS(proces).execute();
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
        /**
         * Chosen at construction rather than passed through execute(), which is why the params
         * argument of doInBackground is ignored.
         */
        private String proces;

        public AsyncCallWS(String proces) {
            this.proces = proces;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // With no connection, this returns false without any SOAP call, and the handler then
            // shows the no-server toast.
            if (!checkConnection(findViewById(android.R.id.content), false)) {
                return false;
            }
            switch (proces) {
                case CARGAR_INFORMACION:
                    return cargarInformacionSOA();
                case ELIMINAR_DETALLE:
                    return eliminarDocumentoSOA();
                case CARGAR_EMCABEZADOS:
                    return cargarEncabezadosSOA();
                case IMPRIMIR_RECIBO:
                    return imprimirReciboSOA();
                default:
                    // An unknown tag also yields false. onPostExecute has no case for it, so only
                    // the dialog is dismissed.
                    return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed before dispatch, so a handler that starts another task, as the header load
            // does, can show the dialog again.
            progressBar.dismiss();
            switch (proces) {
                case CARGAR_INFORMACION:
                    cargarInformacionPost(result);
                    break;
                case ELIMINAR_DETALLE:
                    eliminarDocumentoPost(result);
                    break;
                case CARGAR_EMCABEZADOS:
                    cargarEncabezadosPost(result);
                    break;
                case IMPRIMIR_RECIBO:
                    imprimirReciboPost(result);
                    break;
            }
        }
    }

    /**
     * Calls GetResumenReciboCaja with user, receipt id and client code. It returns true only when
     * a reply was received and stored in resultSOA. IOException and XmlPullParserException give
     * false, and the handler then shows the no-connection toast.
     */
    private Boolean cargarInformacionSOA() {
        SoapObject request = new SoapObject("http://orders-service.example/", "GetResumenReciboCaja");
        request.addProperty("User", ((ApplicationTns) getApplication()).getGlbUsuario());
        request.addProperty("vReciboid", recibo.reciboId);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE androidHttpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            androidHttpTransport.call("http://orders-service.example/GetResumenReciboCaja", envelope);
            // The reply is expected to be a single primitive holding JSON text, which the
            // UI-thread handler parses later.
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

    private void cargarInformacionPost(Boolean result) {
        if (result) {
            try {
                JSONObject jsonObject = new JSONObject(resultSOA);
                Boolean success = jsonObject.getBoolean("success");
                if (success) {
                    // The "response" array holds the detail rows followed by exactly one summary
                    // object at the end.
                    JSONArray arr = jsonObject.optJSONArray("response");
                    // Built as a new list each load, so the adapter below always binds fresh rows.
                    // A list built before is dropped.
                    objectsListView = new ArrayList<CustomObject>();
                    objectsListView.clear();
                    JSONObject innerObject;
                    final int lastIndex = arr.length() - 1;
                    // Stops before the last element. For a 4-element array lastIndex is 3, rows 0
                    // to 2 become list items and element 3 fills the receipt. A 1-element array
                    // gives an empty list with totals only.
                    for (int i = 0; i < lastIndex; i++) {
                        innerObject = arr.getJSONObject(i);
                        CustomObject documento = new CustomObject();
                        documento.prop1 = innerObject.optString("Descrip");
                        documento.prop2 = innerObject.optString("Documento");
                        documento.prop3 = innerObject.optString("FecVence");
                        documento.prop4 = innerObject.optString("Tipoie");
                        documento.prop5 = innerObject.optString("Valor");
                        documento.prop6 = innerObject.optString("Item");
                        documento.prop7 = innerObject.optString("Codigo");
                        documento.prop8 = innerObject.optString("DeReciboid");
                        objectsListView.add(documento);
                    }
                    // An empty array makes lastIndex -1, and reading that index throws a
                    // JSONException, which is caught below, so nothing on screen changes.
                    innerObject = arr.getJSONObject(lastIndex);
                    recibo.terId = innerObject.optString("Terid");
                    recibo.numero = innerObject.optString("Numero");
                    recibo.fecha = innerObject.optString("Fecha");
                    recibo.detalle = innerObject.optString("Detalle");
                    recibo.nomCliente = innerObject.optString("Cliente");
                    recibo.nomCobrador = innerObject.optString("Cobrador");
                    recibo.total = innerObject.optString("Total");
                    recibo.descuento = innerObject.optString("Descuento");
                    recibo.neto = innerObject.optString("Neto");
                    recibo.totalFP = innerObject.optString("TotalFP");
                    recibo.diferencia = innerObject.optString("Diferencia");
                    recibo.nit = innerObject.optString("Nit");
                    // Impreso decides whether the edit buttons are disabled and whether rows offer
                    // the delete menu.
                    recibo.impreso = innerObject.optBoolean("Impreso");
                    recibo.codPrefijo = innerObject.optString("Codprefijo");
                    recibo.verSaldo = innerObject.optBoolean("VerSaldo");
                    recibo.saldo = innerObject.optString("Saldo");
                    recibo.ImpCopia = innerObject.optBoolean("ImpCopia");
                    recibo.ImpDetalle = innerObject.optBoolean("ImpDetalle");

                    TextView titulo = findViewById(R.id.textView_numfactura);
                    titulo.setText("N.º " + recibo.numero);
                    TextView fecha = findViewById(R.id.textView_fecha);
                    fecha.setText(recibo.fecha);
                    TextView cliente = findViewById(R.id.textView_cliente);
                    // trim removes padding around the client name. Neto and total are shown as
                    // received, only prefixed with the currency sign.
                    cliente.setText(recibo.nomCliente.trim());
                    TextView neto = findViewById(R.id.textView_neto);
                    neto.setText("$" + recibo.neto);
                    TextView total = findViewById(R.id.textView_total);
                    total.setText("$" + recibo.total);

                    blockButtonAction();
                    CustomAdapter_Documentos_Recibo adapter = new CustomAdapter_Documentos_Recibo(context, objectsListView);
                    ListView list = findViewById(R.id.ListView_documentos_recibo_caja);
                    list.setAdapter(adapter);
                    // The registration is repeated on every reload, keeping the delete menu
                    // attached to the list.
                    registerForContextMenu(list);
                } else {
                    // When success is false, "response" is read as an error message string instead
                    // of an array.
                    String message = jsonObject.getString("response");
                    Helper.sweetAlertError(context, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }

    private Boolean eliminarDocumentoSOA() {
        SoapObject request = new SoapObject("http://orders-service.example/", "EliminarDetalleReciboCaja");
        request.addProperty("User", ((ApplicationTns) getApplication()).getGlbUsuario());
        // The receipt id key carries a trailing space, unlike the other requests, and it is sent
        // exactly as written.
        request.addProperty("vReciboid ", recibo.reciboId);
        request.addProperty("vDeReciboid", deReciboid);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE androidHttpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            androidHttpTransport.call("http://orders-service.example/EliminarDetalleReciboCaja", envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            // Overwrites resultSOA, so the summary loaded earlier no longer sits in that field.
            resultSOA = response.toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void eliminarDocumentoPost(Boolean result) {
        if (result) {
            try {
                // The delete reply is nested: the outer object's "response" is itself a JSON
                // string with its own success flag.
                JSONObject jsonObject = new JSONObject(resultSOA);
                Boolean success = jsonObject.getBoolean("success");
                if (success) {
                    // resultSOA is replaced by the inner JSON text before re-rendering, so
                    // cargarInformacionPost parses that inner object. It must hold the same
                    // success and response array shape as a summary reply for the list to refresh.
                    resultSOA = jsonObject.getString("response");
                    jsonObject = new JSONObject(resultSOA);
                    success = jsonObject.getBoolean("success");
                    if (success) {
                        cargarInformacionPost(true);
                    } else {
                        // If the inner result is not successful, the activity restarts with its
                        // own intent, which reloads everything from the server with the same
                        // reciboId.
                        startActivity(getIntent());
                        finish();
                    }
                    // Shown after both inner outcomes, so the deletion message appears whether the
                    // list was re-rendered or the screen restarted.
                    Toast.makeText(context, R.string.delete_detalle, Toast.LENGTH_LONG).show();
                } else {
                    String message = jsonObject.getString("response");
                    Helper.sweetAlertError(context, message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }

    private Boolean cargarEncabezadosSOA() {
        String usuario = ((ApplicationTns) getApplication()).getGlbUsuario();
        SoapObject request = new SoapObject("http://orders-service.example/", "GetEncabezadosPies");
        request.addProperty("User", usuario);
        // "RC" asks for the header and footer set of cash receipts, the same type code the print
        // dialog receives.
        request.addProperty("Tipo", "RC");
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE androidHttpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            androidHttpTransport.call("http://orders-service.example/GetEncabezadosPies", envelope);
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

    private void cargarEncabezadosPost(Boolean result) {
        // onPostExecute has already dismissed the dialog, so this second call has nothing left to
        // close.
        progressBar.dismiss();
        if (result) {
            try {
                JSONObject jsonObject = new JSONObject(resultSOA);
                Boolean success = jsonObject.getBoolean("success");
                if (success) {
                    // The header is cached here, so later print requests skip this call, and the
                    // print dialog opens now.
                    encabezado = Helper.getEncabezadoPedido(jsonObject.getJSONObject("response"));
                    showImprimirRecibo();
                } else {
                    String message = jsonObject.getString("response");
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the receipt with Impreso "S", sending the header fields from the last load. The
     * receipt must have been loaded first, or terId, detalle, codPrefijo and fecha are still
     * empty.
     */
    private Boolean imprimirReciboSOA() {
        String usuario = ((ApplicationTns) getApplication()).getGlbUsuario();
        SoapObject request = new SoapObject("http://orders-service.example/", "GuardarReciboCaja");
        request.addProperty("User", usuario);
        request.addProperty("TerId", recibo.terId);
        request.addProperty("Detalle", recibo.detalle);
        request.addProperty("CodPrefijo", recibo.codPrefijo);
        // The loaded date is converted from a two-digit-year pattern to a four-digit-year pattern
        // before it is sent.
        String fecha = Helper.convertFormatString(recibo.fecha, "dd/MM/yy", "dd/MM/yyyy");
        request.addProperty("Fecha", fecha);
        request.addProperty("vReciboid", recibo.reciboId);
        request.addProperty("Impreso", "S");
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE androidHttpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            androidHttpTransport.call("http://orders-service.example/GuardarReciboCaja", envelope);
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

    private void imprimirReciboPost(Boolean result) {
        if (result) {
            try {
                JSONObject jsonObject = new JSONObject(resultSOA);
                Boolean success = jsonObject.getBoolean("success");
                if (success) {
                    // The printed flag is set only after the server confirms the save, so a failed
                    // save leaves the buttons and the delete menu active even though the dialog
                    // already opened.
                    recibo.impreso = true;
                    blockButtonAction();
                } else {
                    String message = jsonObject.getString("response");
                    // Failures here only raise a toast, while the print dialog opened earlier
                    // stays open.
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }
}

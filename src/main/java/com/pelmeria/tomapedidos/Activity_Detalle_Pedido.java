/*
 * Shows one order's line items and header totals fetched from a SOAP service, and lets users who
 * are neither admin nor demo delete a line or post ("asentar") the order. Every server action is
 * one AsyncCallWS run: the UI thread shows the progress dialog, doInBackground picks the SOAP call
 * by its mode string, that call stores the raw reply text in resultSOA, and onPostExecute
 * dismisses the dialog and hands off to the matching Post method, which parses a JSON object with
 * "success" and "response". The last element of the load reply fills pedido, which is then passed
 * to the other order screens; articuloId and controlAsentar are set just before the call that
 * sends them.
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
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.Constants;
import util.CustomAdapter_Articulos_Pedido;
import util.CustomObject;
import util.Helper;

public class Activity_Detalle_Pedido extends Activity_Base {
    /**
     * Mode keys for AsyncCallWS; both of its switches compare them with String.equals, so they
     * only need to be distinct from each other.
     */
    private static final String CARGAR_INFORMACION = "cargar";
    private static final String ELIMINAR_DETALLE = "eliminar";
    private static final String ASENTAR_PEDIDO = "asentar";
    /**
     * Only vKardexid is set in onCreate; the remaining fields are filled by cargarInformacionPost,
     * so screens opened before a successful load receive an order carrying only its id.
     */
    private Kardex pedido = new Kardex();
    /**
     * Raw reply text written by whichever SOAP method ran in the background and read afterwards on
     * the UI thread by the matching Post method.
     */
    private String resultSOA;
    private Context context;
    private ProgressDialog progressBar;
    /**
     * DeKardexid of the line chosen in the context menu, sent as vDeKardexid by
     * eliminarArticuloSOA.
     */
    private String articuloId;
    /**
     * Row list handed to the adapter; because it is the same list, a context-menu position indexes
     * it directly.
     */
    private ArrayList<CustomObject> objectsListView;
    /**
     * Sent as ControlAsentar: 0 on the first posting attempt, 1 after the user accepts the
     * re-confirmation dialog.
     */
    private int controlAsentar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalle_pedido);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        // The launching Intent must carry extras with "vKardexid"; if it has no extras,
        // getExtras() returns null and this line throws.
        pedido.vKardexid = getIntent().getExtras().getString("vKardexid");

        progressBar = Helper.createProgressBar(context);
        // Loading starts at creation, so the header and list stay empty until the reply arrives.
        cargarInformacion();
    }

    private void cargarInformacion() {
        // Reset on each load so the first posting attempt sends ControlAsentar 0.
        controlAsentar = 0;

        /* El administrador y el modo demo no pueden agregar articulos al pedido */
        if (((ApplicationTns) getApplication()).getGlbUserAdmin()
                || ((ApplicationTns) getApplication()).getGlbDemo()) {
            // Buttons are only disabled here and never re-enabled; that holds because the role
            // flags come from the application object and are read again on each load.
            findViewById(R.id.accion_simplificado).setEnabled(false);
            findViewById(R.id.accion_detallado).setEnabled(false);
        }

        progressBar.show();
        new AsyncCallWS(CARGAR_INFORMACION).execute();
    }

    public void simplificadoOnClick(View view) {
        Intent intent = new Intent(context, Activity_Articulo_Pedido_Simple.class);
        intent.putExtra("pedido", pedido);
        startActivity(intent);
    }

    public void detalladoOnClick(View v) {
        Intent intent = new Intent(context, Activity_Articulo_Pedido.class);
        intent.putExtra("pedido", pedido);
        intent.putExtra("dad", Constants.DAD_DETALLE_PEDIDO);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        /* El administrador y el modo demo no pueden eliminar articulos del pedido */
        if (!((ApplicationTns) getApplication()).getGlbUserAdmin()
                && !((ApplicationTns) getApplication()).getGlbDemo()) {
            // Item id 0 is the value onContextItemSelected checks; admin and demo users get an
            // empty menu, so they cannot reach the delete call.
            menu.add(Menu.NONE, 0, Menu.NONE, "Eliminar");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position matches an index in objectsListView because the adapter was built on that
        // same list.
        CustomObject articulo = objectsListView.get(info.position);
        if (item.getItemId() == 0) {
            // prop7 was filled from "DeKardexid" during loading, so it identifies the order line
            // to delete.
            articuloId = articulo.prop7;
            progressBar.show();
            new AsyncCallWS(ELIMINAR_DETALLE).execute();
        }

        // Runs for every item, including after the delete has been started.
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /* El administrador y el modo demo no tienen acceso a las acciones del pedido */
        if (!((ApplicationTns) getApplication()).getGlbUserAdmin()
                && !((ApplicationTns) getApplication()).getGlbDemo()) {
            // Admin and demo users get no inflated menu, so the nuevo, editar and asentar cases
            // below are unreachable for them; returning true still lets the toolbar show.
            getMenuInflater().inflate(R.menu.menu_detalle_pedido, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            case R.id.nuevo:
                intent.setClass(context, Activity_Nuevo_Pedido.class);
                // "A" opens the order form empty, while "U" below passes the loaded pedido for
                // editing.
                intent.putExtra("action", "A");
                startActivity(intent);
                return true;
            case R.id.editar:
                intent.setClass(context, Activity_Nuevo_Pedido.class);
                intent.putExtra("action", "U");
                intent.putExtra("pedido", pedido);
                startActivity(intent);
                return true;
            case R.id.asentar:
                confirmarAsentarPedido();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void confirmarAsentarPedido() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("¿Desea asentar el pedido?");
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                asentarPedido();
            }
        }
        );

        // A null listener just closes the dialog and leaves controlAsentar unchanged.
        builder.setNegativeButton("Cancelar", null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void reConfirmarAsentarPedido(String[] mensaje) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Only the first ';' segment of the server message is shown; for a reply "X;Y" the text is
        // "X" followed by the question.
        builder.setMessage(mensaje[0] + "\n\n¿Desea continuar?");
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Set before resending so the second AsentarPedido request carries ControlAsentar
                // 1.
                controlAsentar = 1;
                asentarPedido();
            }
        }
        );

        builder.setNegativeButton("Cancelar", null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void asentarPedido() {
        progressBar.show();
        new AsyncCallWS(ASENTAR_PEDIDO).execute();
    }

    public void showMaestroPedido(View v) {
        Intent intent = new Intent(this, Activity_Maestro_Pedido.class);
        intent.putExtra("pedido", pedido);
        startActivity(intent);
    }

    /**
     * Consume el servicio WS GetResumenPedidoFactura en el SOA
     */
    private Boolean cargarInformacionSOA() {
        // Obtenemos el usuario registrado
        String usuario = ((ApplicationTns) getApplication()).getGlbUsuario();

        // Se definen el namespace y method del servicio
        String NAMESPACE = "http://orders-service.example/";
        // Unlike the other two calls, this one builds its envelope through Helper instead of a
        // VER11 dotNet envelope made inline.
        String METHOD_NAME = "GetResumenPedidoFactura";

        // Se genera el contenedor del servicio
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        // Se agregan los parametros para la consulta
        request.addProperty("vKardexid", pedido.vKardexid);
        request.addProperty("User", usuario);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());

        // Se genera el encabezado para el envelope
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);

        // Se genera un objeto TransportSE para lanzar peticiones HTTP
        HttpTransportSE httpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());

        // Intentamos realizar la llamada al servicio
        try {
            // Se realiza el llamado al servicio
            httpTransport.call(NAMESPACE + METHOD_NAME, envelope);
            // Obtenemos la respuesta del SOA
            final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            resultSOA = response.toString();
            // True only means a reply arrived; whether the server accepted the request is read
            // later from the JSON "success" flag.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Reached on a transport or XML parsing error; the Post method turns false into the
        // no-connection toast.
        return false;
    }

    private void cargarInformacionPost(Boolean result) {
        if (result) {
            try {
                JSONObject jsonResult = new JSONObject(resultSOA);
                // getBoolean throws JSONException when "success" is missing, which lands in the
                // catch below, where it is only printed; the progress dialog is already gone.
                Boolean isSuccess = jsonResult.getBoolean("success");

                if (isSuccess) {
                    JSONArray vector = jsonResult.optJSONArray("response");

                    objectsListView = new ArrayList<>();
                    objectsListView.clear();

                    // The last array element holds the order header, so only the elements before
                    // it are rows. With 4 elements, endCycle is 3: indexes 0 to 2 become rows and
                    // index 3 fills pedido. An empty array gives -1, the loop is skipped and
                    // getJSONObject(-1) throws the caught JSONException.
                    int endCycle = vector.length() - 1;

                    // Cargamos los articulos del pedido
                    for (int x = 0; x < endCycle; x++) {
                        JSONObject item = vector.getJSONObject(x);
                        CustomObject articulo = new CustomObject();
                        articulo.prop1 = item.optString("NomArticulo");
                        articulo.prop2 = item.optString("CanLista");
                        articulo.prop3 = item.optString("PrecioLista");
                        articulo.prop4 = item.optString("Descuento");
                        articulo.prop5 = item.optString("ParcVta");
                        articulo.prop6 = item.optString("Codigo");
                        articulo.prop7 = item.optString("DeKardexid");
                        objectsListView.add(articulo);
                    }

                    // El ultimo elemento trae la información del pedido y del cliente
                    JSONObject item = vector.getJSONObject(endCycle);
                    pedido.TerId = item.optString("Cliente");
                    pedido.NIT = item.optString("NIT");
                    pedido.CodPedido = item.optString("CodPedido");
                    pedido.NomCliente = item.optString("NomCliente");
                    pedido.NomVendedor = item.optString("NomVendedor");
                    pedido.Fecha = item.optString("Fecha");
                    pedido.FechaEntrega = item.optString("FechaEntrega");
                    pedido.FormaPago = item.optString("FormaPago");
                    pedido.Base = item.optString("Base");
                    pedido.IVA = item.optString("IVA");
                    pedido.Total = item.optString("Total");
                    pedido.FechaVence = item.optString("FechaVence");
                    pedido.Observaciones = item.optString("Observaciones");
                    pedido.PlazoDias = item.optString("PlazoDias");
                    pedido.Apartado = item.optString("Apartado");
                    // optBoolean yields false when the key is absent or not boolean-like.
                    pedido.Gnomodfecven = item.optBoolean("Gnomodfecven");
                    pedido.Facturado = item.optString("Facturado");
                    pedido.SaldoSinFacturar = item.optString("SaldoPorFacturar");
                    pedido.DirecTercero = item.optString("DirecTercero");

                    ((TextView) findViewById(R.id.textView_numfactura)).setText(pedido.CodPedido);
                    ((TextView) findViewById(R.id.textView_nom_cliente)).setText(pedido.NomCliente);
                    ((TextView) findViewById(R.id.textView_fecha)).setText(pedido.Fecha);
                    ((TextView) findViewById(R.id.textView_disponible)).setText(pedido.FechaEntrega);
                    ((TextView) findViewById(R.id.textView_valor_base)).setText("$" + pedido.Base);
                    ((TextView) findViewById(R.id.textView_valor_iva)).setText("$" + pedido.IVA);
                    ((TextView) findViewById(R.id.textView_total)).setText("$" + pedido.Total);

                    // Se asocia la ListView con el adaptador personalizado CustomAdapter_Articulos_Pedido
                    CustomAdapter_Articulos_Pedido adapter = new CustomAdapter_Articulos_Pedido(context, objectsListView);
                    ListView listView = (ListView) findViewById(R.id.listView_articulos_pedido);
                    listView.setAdapter(adapter);
                    // Enables the long-press menu that leads to onCreateContextMenu and the delete
                    // action.
                    registerForContextMenu(listView);
                } else {
                    // En caso de respuesta con errores se muestra un mensaje con el error
                    String response = jsonResult.getString("response");
                    // On failure "response" is expected to be a plain message string rather than
                    // an array.
                    Helper.sweetAlertError(context, response);
                }

            } catch (JSONException error) {
                error.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }

    private Boolean eliminarArticuloSOA() {
        // Se definen el namespace y method del servicio
        String NAMESPACE = "http://orders-service.example/";
        String METHOD_NAME = "EliminarDetallePedido";

        // Se genera el contenedor del servicio
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        // Se agregan los parametros para la consulta
        request.addProperty("User", ((ApplicationTns) getApplication()).getGlbUsuario());
        request.addProperty("vKardexid", pedido.vKardexid);
        // articuloId is the value stored in onContextItemSelected just before this task started.
        request.addProperty("vDeKardexid", articuloId);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());

        // Se genera el encabezado para el envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet mode changes how ksoap2 writes the request namespaces, for services that expect
        // that form.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Se genera un objeto TransportSE para lanzar peticiones HTTP
        HttpTransportSE httpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());

        // Intentamos realizar la llamada al servicio
        try {
            // Se realiza el llamado al servicio
            httpTransport.call(NAMESPACE + METHOD_NAME, envelope);
            // Obtenemos la respuesta del SOA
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

    private void eliminarArticuloPost(Boolean result) {
        if (result) {
            try {
                JSONObject jsonResult = new JSONObject(resultSOA);
                Boolean isSuccess = jsonResult.getBoolean("success");
                // Read before checking success because both branches show this string, as a toast
                // or as an error dialog.
                String response = jsonResult.getString("response");

                if (isSuccess) {
                    Toast.makeText(context, response, Toast.LENGTH_LONG).show();
                    // Restarting the same Intent reloads the list: the new instance runs onCreate
                    // with the same vKardexid and fetches again.
                    startActivity(getIntent());
                    finish();
                } else {
                    Helper.sweetAlertError(context, response);
                }
            } catch (JSONException error) {
                error.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Consume el servicio WS AsentarPedido en el SOA
     */
    private Boolean asentarPedidoSOA() {
        // Obtenemos el usuario registrado
        String usuario = ((ApplicationTns) getApplication()).getGlbUsuario();

        // Se definen el namespace y method del servicio
        String NAMESPACE = "http://orders-service.example/";
        String METHOD_NAME = "AsentarPedido";

        // Se genera el contenedor del servicio
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        // Se agregan los parametros para la consulta
        request.addProperty("vKardexid", pedido.vKardexid);
        request.addProperty("User", usuario);
        // Sends 0 or 1 depending on whether the user already accepted the re-confirmation.
        request.addProperty("ControlAsentar", controlAsentar);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());

        // Se genera el encabezado para el envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // Se genera un objeto TransportSE para lanzar peticiones HTTP
        HttpTransportSE httpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());

        // Intentamos realizar la llamada al servicio
        try {
            // Se realiza el llamado al servicio
            httpTransport.call(NAMESPACE + METHOD_NAME, envelope);
            // Obtenemos la respuesta del SOA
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

    private void asentarPedidoPost(Boolean result) {
        if (result) {
            try {
                JSONObject jsonResult = new JSONObject(resultSOA);
                Boolean isSuccess = jsonResult.getBoolean("success");

                if (isSuccess) {
                    String response = jsonResult.getString("response");
                    Toast.makeText(context, response, Toast.LENGTH_LONG).show();

                    // After posting, the order is shown on the undispatched-detail screen with the
                    // same id, and this screen closes.
                    Intent intent = new Intent(context, Activity_Detalle_Pedido_Sin_Despachar.class);
                    intent.putExtra("vKardexid", pedido.vKardexid);
                    startActivity(intent);
                    finish();
                } else {
                    // A message without ';' splits into one element and goes straight to the error
                    // dialog. "X;Y" gives two elements and is offered as a re-confirmation only
                    // when the GlbAsentarSinCupo flag is on; otherwise only "X" is shown as an
                    // error.
                    String[] response = jsonResult.getString("response").split(";");
                    if (response.length > 1 && ((ApplicationTns) getApplication()).getGlbAsentarSinCupo())
                        reConfirmarAsentarPedido(response);
                    else
                        Helper.sweetAlertError(context, response[0]);
                }
            } catch (JSONException error) {
                error.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clase Async para realizar las llamadas asincronas al SOA
     */

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
        /**
         * One of the three mode constants; it selects both the background call and the follow-up
         * on the UI thread.
         */
        private String proces;

        public AsyncCallWS(String proces) {
            this.proces = proces;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Se comprueba la conexión a internet
            if (!checkConnection(findViewById(android.R.id.content), false)) {
                return false;
            }

            switch (proces) {
                case CARGAR_INFORMACION:
                    return cargarInformacionSOA();
                case ELIMINAR_DETALLE:
                    return eliminarArticuloSOA();
                case ASENTAR_PEDIDO:
                    return asentarPedidoSOA();
                default:
                    // An unknown mode returns false, and onPostExecute then does nothing for it.
                    return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed first because the Post methods may open dialogs, restart this screen or
            // finish it.
            progressBar.dismiss();

            switch (proces) {
                case CARGAR_INFORMACION:
                    cargarInformacionPost(result);
                    break;
                case ELIMINAR_DETALLE:
                    eliminarArticuloPost(result);
                    break;
                case ASENTAR_PEDIDO:
                    asentarPedidoPost(result);
                    break;
                default:
                    break;
            }
        }
    }
}

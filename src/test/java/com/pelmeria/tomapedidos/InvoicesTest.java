/*
 * Robolectric tests for the invoicing screens: creating an invoice, adding and removing article
 * lines, adding payment forms and posting it, listing and filtering unposted and posted invoices,
 * showing the transport guide and printing, and refusing users without permission. Most tests
 * start from nuevaFactura, which logs in, picks a client, rotates the screen and saves. Each step
 * waits for asynchronous loads with waitUntil before touching the next view. Dialogs are read
 * through ShadowDialog and dismissed by aviso, so a later wait cannot match one that is already
 * closed.
 */
package com.pelmeria.tomapedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class InvoicesTest extends ScreenTestBase {

    @Test
    public void nuevaFacturaGuardaElEncabezadoYAbreSuDetalle() {
        // A fresh invoice gets an F1- number, the picked client, today's date in dd/MM/yy form
        // (two-digit year) and a zero total.
        Activity_Detalle_Factura_Venta detalle = nuevaFactura("ESQUINA");

        assertTrue(text(detalle, R.id.textView_numfactura).matches("F1-\\d+"));
        assertEquals("ALMACEN LA ESQUINA", text(detalle, R.id.textView_nom_cliente));
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(new Date()), text(detalle, R.id.textView_fecha));
        assertEquals("$0,00", text(detalle, R.id.textView_total));
    }

    @Test
    public void facturaConArticulosYFormasDePagoSeAsienta() {
        Activity_Detalle_Factura_Venta detalle = nuevaFactura("ESQUINA");
        // The number is kept so the toast and the posted screen can be checked against it once the
        // article loop replaces detalle.
        String codigo = text(detalle, R.id.textView_numfactura);
        // Each pair is a search text and a quantity; both lines go through the full article picker
        // and warehouse spinner flow.
        for (String[] linea : new String[][]{{"PELOTA", "2"}, {"ARROZ", "4"}}) {
            clickText(detalle, "Agregar artículo");
            Activity_Articulo_Pedido articulo = next(detalle, Activity_Articulo_Pedido.class);
            articulo.findViewById(R.id.editText_articulo).performClick();
            Activity_Filtro_Producto_Pedido productos = next(articulo, Activity_Filtro_Producto_Pedido.class);
            type(productos, R.id.editText_articulo_pedido, linea[0]);
            clickText(productos, "Buscar");
            ListView encontrados = productos.findViewById(R.id.listView_productos_pedido);
            waitUntil("the articles", () -> rows(encontrados).toString().contains(linea[0]));
            clickRow(encontrados, linea[0]);
            // Delivers the picker's result back to the article screen, which then loads the
            // product's warehouses.
            returnResult(articulo, productos);
            // Saving before a warehouse is selected would run against an empty spinner, so the
            // step waits for one.
            waitUntil("the warehouses", () -> ((Spinner) articulo.findViewById(R.id.spinner_bodega)).getSelectedItem() != null);
            type(articulo, R.id.editText_cantidad, linea[1]);
            clickMenu(articulo, R.id.action_guradar);
            // Saving the article opens a new detail screen; detalle is replaced so later steps
            // read the current totals.
            detalle = cargada(next(articulo, Activity_Detalle_Factura_Venta.class));
        }
        // With both lines in place the total is 117.100,00.
        assertEquals("$117.100,00", text(detalle, R.id.textView_total));

        ListView lineas = detalle.findViewById(R.id.listView_articulos_factura);
        // The row order is not fixed, so the index is chosen from whichever row holds ARROZ.
        // Removing that line leaves 117.100 − 10.000 = 107.100.
        contextMenu(detalle, lineas, rows(lineas).get(0).contains("ARROZ") ? 0 : 1, "Eliminar");
        detalle = cargada(next(detalle, Activity_Detalle_Factura_Venta.class));
        assertEquals("$107.100,00", text(detalle, R.id.textView_total));
        assertEquals(1, ((ListView) detalle.findViewById(R.id.listView_articulos_factura)).getAdapter().getCount());

        clickText(detalle, "Formas de pago");
        Activity_Filtro_FormasPago pagos = next(detalle, Activity_Filtro_FormasPago.class);
        ListView formas = pagos.findViewById(R.id.ListView_filtro_formaspago);
        // The payment list adapter has to exist before any payment is added; otherwise the count
        // checks below would fail on a null adapter.
        waitUntil("the payment lines", () -> formas.getAdapter() != null);
        // Position 0 is the cash form, paid with 7.100 of the 107.100 total.
        guardarPago(altaPago(pagos), 0, "7100", null);
        waitUntil("the cash payment", () -> formas.getAdapter() != null && formas.getAdapter().getCount() == 1);
        // Position 1 is credit with a 30-day term and no amount typed. The row asserted below
        // shows 100.000,00, which is the 107.100 − 7.100 left after the cash line.
        guardarPago(altaPago(pagos), 1, null, "30");
        waitUntil("the credit payment", () -> formas.getAdapter().getCount() == 2);
        // The expected due date is today plus 30 days of 86.400.000 ms each, in dd/MM/yyyy form.
        String vence = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        assertTrue(rows(formas).toString(), rows(formas).get(1).contains("CR - CREDITO") && rows(formas).get(1).contains("100.000,00")
                && rows(formas).get(1).contains(vence));

        // Posting asks for confirmation; pressing the positive button opens the posted invoice
        // screen with a success toast.
        clickMenu(detalle, R.id.asentar);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity_Detalle_Factura_Asentada asentada = next(detalle, Activity_Detalle_Factura_Asentada.class);
        assertEquals("Factura " + codigo + " asentada correctamente", toast());
        waitUntil("the posted invoice", () -> text(asentada, R.id.textView_numfactura).equals(codigo));
        assertEquals("$107.100,00", text(asentada, R.id.textView_total));
    }

    @Test
    public void facturasSinAsentarSeFiltranYAbrenSuDetalle() {
        // Only the new invoice's number is kept; its detail screen is not used here.
        String codigo = text(nuevaFactura("DONA ROSA"), R.id.textView_numfactura);
        Activity_Factura_Sin_Asentar lista = abrir("Facturas sin asentar", Activity_Factura_Sin_Asentar.class);
        ListView facturas = lista.findViewById(R.id.listView_pedidos);
        // Rows read "number - client", then date and total on the following lines.
        waitUntil("the unposted invoices", () -> rows(facturas).toString().contains(codigo + " - TIENDA DONA ROSA"));

        clickMenu(lista, R.id.action_filtrar);
        Activity_Filtro_Pedidos filtro = next(lista, Activity_Filtro_Pedidos.class);
        // The filter text is typed in lower case, so the test expects client matching to ignore
        // case.
        type(filtro, R.id.editText_tercero, "dona rosa");
        clickMenu(filtro, R.id.action_filtrar);
        returnResult(lista, filtro);
        // Once every row belongs to the filtered client, the new invoice's row must show today's
        // date and a zero total.
        waitUntil("the filtered invoices", () -> rows(facturas).stream().allMatch(r -> r.contains("TIENDA DONA ROSA")));
        String fila = rows(facturas).stream().filter(r -> r.startsWith(codigo + " - ")).findFirst().get();
        assertTrue(fila, fila.contains("Fecha: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "\nTotal: $0,00"));

        // The row is picked by its "number - " prefix, so an invoice whose number merely starts
        // the same does not match.
        clickRow(facturas, codigo + " - ");
        Activity_Detalle_Factura_Venta detalle = next(lista, Activity_Detalle_Factura_Venta.class);
        waitUntil("the invoice", () -> text(detalle, R.id.textView_numfactura).equals(codigo));
    }

    @Test
    public void facturasAsentadasDetalleGuiaEImpresion() throws Exception {
        // This user's data holds a posted invoice numbered F1-2.
        login(EMPRESA, "VENDEDOR2", CLAVE);
        Activity_Facturas lista = abrir("Facturas asentadas", Activity_Facturas.class);
        ListView facturas = lista.findViewById(R.id.listView_pedidos);
        // The posted list shows number, client, date and total on one row, as the list of unposted
        // invoices does.
        waitUntil("the posted invoices", () -> rows(facturas).toString().contains("F1-2 - DISTRIBUIDORA SUR LTDA\nFecha: 01/02/2025\nTotal: $92.820,00"));

        clickRow(facturas, "F1-2 - ");
        Activity_Detalle_Factura_Asentada detalle = next(lista, Activity_Detalle_Factura_Asentada.class);
        waitUntil("the posted invoice", () -> text(detalle, R.id.textView_numfactura).equals("F1-2"));
        assertEquals("$92.820,00", text(detalle, R.id.textView_total));

        // The guide screen shows the transport number, the carrier and the posting date saved with
        // the invoice.
        clickText(detalle, "Guía de transporte");
        Activity_Guia_Factura guia = next(detalle, Activity_Guia_Factura.class);
        assertEquals("GU-88812", text(guia, R.id.editText_numero_guia));
        assertEquals("TRANSPORTES RAPIDOS", text(guia, R.id.editText_transportadora));
        assertEquals("01/02/2025", text(guia, R.id.editText_fecha_asentado));

        // A printer is paired before printing, and its output is captured in this stream.
        ByteArrayOutputStream printed = pairPrinter();
        clickMenu(detalle, R.id.imprimir);
        // The printed text must carry the company, the invoice number and the client.
        String impreso = print(printed, "92.820,00");
        assertTrue(impreso, impreso.contains("PELMERIA SAS") && impreso.contains("F1-2") && impreso.contains("DISTRIBUIDORA SUR LTDA"));
    }

    @Test
    public void facturacionRechazaAdminDemoBloqueadaYFacturaSinCliente() {
        // Each of these three users must see the permission message for both menu options, and no
        // screen may open.
        for (String usuario : new String[]{"ADMIN1", "DEMO1", "VENDEDOR2"}) {
            login(EMPRESA, usuario, CLAVE);
            Activity_Content_Facturacion menu = launch(Activity_Content_Facturacion.class, new Intent());
            for (String opcion : new String[]{"Nueva factura", "Facturas sin asentar"}) {
                clickRow((ListView) menu.findViewById(R.id.ListView_facturacion_home), opcion);
                aviso("No posee los permisos para este modulo");
                // getNextStartedActivity also consumes the intent, so each loop pass checks only
                // what that click started.
                assertNull(usuario + " " + opcion, shadowOf(menu).getNextStartedActivity());
            }
        }

        // A user with permission who saves without a client gets a required-field error on the
        // client box and stays on the screen.
        login(EMPRESA, VENDEDOR, CLAVE);
        Activity_Nueva_Factura_Venta nueva = abrir("Nueva factura", Activity_Nueva_Factura_Venta.class);
        clickMenu(nueva, R.id.action_guradar);
        assertEquals("Campo requerido", ((EditText) nueva.findViewById(R.id.editText_cliente_factura)).getError().toString());
        assertNull(shadowOf(nueva).getNextStartedActivity());
    }

    @Test
    public void facturaAsentadaNoSeEliminaNiSeAsientaDeNuevo() {
        login(EMPRESA, "VENDEDOR2", CLAVE);
        // Opening the detail by record id "4" loads the already posted invoice F1-2.
        Activity_Detalle_Factura_Venta detalle = launch(Activity_Detalle_Factura_Venta.class, new Intent().putExtra("vKardexid", "4"));
        waitUntil("the invoice", () -> text(detalle, R.id.textView_numfactura).equals("F1-2"));

        // Deleting a line and posting again are both refused with the same message; the total
        // stays as loaded.
        contextMenu(detalle, (ListView) detalle.findViewById(R.id.listView_articulos_factura), 0, "Eliminar");
        aviso("La factura se encuentra asentada");
        clickMenu(detalle, R.id.asentar);
        aviso("La factura se encuentra asentada");
        assertNull(shadowOf(detalle).getNextStartedActivity());
        assertEquals("$92.820,00", text(detalle, R.id.textView_total));
    }

    @Test
    public void formaDePagoRechazaSinFormaSinValorYCreditoSinPlazo() {
        // The test checks three refusals from the payment dialog, and in the end no payment line
        // is saved.
        Activity_Detalle_Factura_Venta detalle = nuevaFactura("EXCESO");
        clickText(detalle, "Formas de pago");
        Activity_Filtro_FormasPago pagos = next(detalle, Activity_Filtro_FormasPago.class);
        ListView lineas = pagos.findViewById(R.id.ListView_filtro_formaspago);
        waitUntil("the payment lines", () -> lineas.getAdapter() != null);

        // Without a connection the forms do not load, and nothing is chosen.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline step.
        NetworkInfo red = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline, no form list loads; position -1 skips selection, so saving must ask for a form.
        guardarPago(altaPago(pagos), -1, null, null);
        aviso("Debe seleccionar una forma de pago");
        // The connection is restored so the next dialogs can load their payment forms.
        shadowOf(cm).setActiveNetworkInfo(red);

        // Cash with an empty amount is refused; credit with an amount but an empty term is
        // refused.
        guardarPago(altaPago(pagos), 0, "", null);
        aviso("Debe especificar un valor");
        guardarPago(altaPago(pagos), 1, "1000", "");
        aviso("Debe especificar el plazo dias");
        assertEquals(0, lineas.getAdapter().getCount());
    }

    /** Opens the add dialog of the payment forms; waits for its forms unless offline. */
    private static Dialog altaPago(Activity_Filtro_FormasPago pagos) {
        // The add action shows a dialog; the newest one ShadowDialog records is taken as the add
        // dialog.
        clickMenu(pagos, R.id.action_add);
        return ShadowDialog.getLatestDialog();
    }

    /** Chooses the form at posicion (-1: none), types valor and plazo (null: as shown), and saves. */
    private static void guardarPago(Dialog alta, int posicion, String valor, String plazo) {
        // guardarPago waits for the form list only when a position is chosen. It then checks that
        // the term block is visible exactly when position 1, credit, is selected.
        Spinner formas = alta.findViewById(R.id.spinner_forma_pago_factura);
        if (posicion >= 0) {
            waitUntil("the payment forms", () -> formas.getAdapter() != null && formas.getAdapter().getCount() > posicion);
            formas.setSelection(posicion);
            // Idling the main looper lets the selection listener run before the term block's
            // visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(posicion == 1, alta.findViewById(R.id.linearLayout3).getVisibility() == View.VISIBLE);
        }
        if (valor != null) {
            ((EditText) alta.findViewById(R.id.editText_valor_factura)).setText(valor);
        }
        if (plazo != null) {
            ((EditText) alta.findViewById(R.id.editText_plazo)).setText(plazo);
        }
        // The click is followed by another idle, so any refusal dialog or list refresh has been
        // posted before the caller checks for it.
        alta.findViewById(R.id.button_asentar_factura).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as VENDEDOR1, creates an invoice for the client found by buscar and returns its detail. */
    private static Activity_Detalle_Factura_Venta nuevaFactura(String buscar) {
        // Logs in each time, so every test calling nuevaFactura starts as the permitted seller.
        login(EMPRESA, VENDEDOR, CLAVE);
        Activity_Nueva_Factura_Venta nueva = abrir("Nueva factura", Activity_Nueva_Factura_Venta.class);
        nueva.findViewById(R.id.editText_cliente_factura).performClick();
        Activity_Filtro_Tercero terceros = next(nueva, Activity_Filtro_Tercero.class);
        type(terceros, R.id.editText_tercero_pedido, buscar);
        clickText(terceros, "Buscar");
        ListView lista = terceros.findViewById(R.id.listView_tercero_pedido);
        // The client list loads asynchronously; clickRow needs an adapter to search.
        waitUntil("the clients", () -> lista.getAdapter() != null);
        clickRow(lista, buscar);
        returnResult(nueva, terceros);
        // The picked client outlives turning the device before saving.
        Activity_Nueva_Factura_Venta girada = rotate(nueva);
        clickMenu(girada, R.id.action_guradar);
        Activity_Detalle_Factura_Venta detalle = next(girada, Activity_Detalle_Factura_Venta.class);
        // An empty number means the header has not loaded yet.
        waitUntil("the new invoice", () -> !text(detalle, R.id.textView_numfactura).isEmpty());
        return detalle;
    }

    /**
     * Waits for the article list adapter, so totals and rows are read only after the detail has
     * loaded its lines.
     */
    private static Activity_Detalle_Factura_Venta cargada(Activity_Detalle_Factura_Venta detalle) {
        waitUntil("the invoice lines", () -> ((ListView) detalle.findViewById(R.id.listView_articulos_factura)).getAdapter() != null);
        return detalle;
    }

    /**
     * Each call launches a fresh invoicing menu and opens the chosen option there, returning the
     * screen that option starts.
     */
    private static <T extends Activity_Base> T abrir(String opcion, Class<T> pantalla) {
        Activity_Content_Facturacion menu = launch(Activity_Content_Facturacion.class, new Intent());
        clickRow((ListView) menu.findViewById(R.id.ListView_facturacion_home), opcion);
        return next(menu, pantalla);
    }

    /** Waits for a dialog that shows texto, then closes it. */
    private static void aviso(String texto) {
        // The wait matches by text, which skips any other dialog, such as a progress indicator,
        // that may be the latest one first.
        waitUntil("a dialog with " + texto, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(texto));
        // Dismissing the dialog keeps later waits from matching it again.
        ShadowDialog.getLatestDialog().dismiss();
    }
}

/*
 * Robolectric tests for orders: creating an order and editing its header, adding articles in
 * detailed and simple mode, deleting lines and posting with credit-limit checks, the unposted and
 * not-invoiced lists with their filter and printing, and permission limits. nuevoPedido builds on
 * abrirNuevoPedido and elegirCliente, and simplificado and elegirArticulo add lines. Each of these
 * returns the next screen only after cargado has seen the detail loaded and no dialog still
 * showing. Confirmation dialogs are accepted with aceptar.
 */
package com.pelmeria.tomapedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Orders: new order, its articles, its detail and posting, the unposted and the not-invoiced lists. */
public class OrdersTest extends ScreenTestBase {

    @Test
    public void newOrderIsSavedAndItsHeaderEdited() {
        login(EMPRESA, VENDEDOR, CLAVE);
        Activity_Nuevo_Pedido nuevo = abrirNuevoPedido();
        elegirCliente(nuevo, "ROSA", "TIENDA DONA ROSA");
        elegirFormaPago(nuevo, "CR - CREDITO");
        type(nuevo, R.id.editText_plazo_dias, "15");
        assertEquals(hoyMas(15), text(nuevo, R.id.editText_fecha_vencimiento));
        type(nuevo, R.id.editText_fecha_entrega, "10/12/2030");
        // Ticks the reserved option; the test expects both the header view and the edit screen to
        // show it checked.
        clickText(nuevo, "Apartado");
        clickMenu(nuevo, R.id.action_guradar);
        Activity_Detalle_Pedido detalle = cargado(next(nuevo, Activity_Detalle_Pedido.class));
        assertEquals("TIENDA DONA ROSA", text(detalle, R.id.textView_nom_cliente));
        assertEquals("10/12/2030", text(detalle, R.id.textView_disponible));

        ((View) detalle.findViewById(R.id.textView_numfactura).getParent()).performClick();
        // Clicking the row that holds the order number opens a read-only view of the header.
        Activity_Maestro_Pedido maestro = next(detalle, Activity_Maestro_Pedido.class);
        assertEquals("CREDITO", text(maestro, R.id.editText_forma_pago));
        assertEquals("15", text(maestro, R.id.editText_plazo_dias));
        assertEquals(hoyMas(15), text(maestro, R.id.editText_fecha_vencimiento));
        assertTrue(((CheckBox) maestro.findViewById(R.id.checkBox_apartado)).isChecked());

        // Editing reopens the new-order screen with the saved values; it waits for the payment
        // forms before checking them.
        clickMenu(detalle, R.id.editar);
        Activity_Nuevo_Pedido editar = next(detalle, Activity_Nuevo_Pedido.class);
        waitUntil("payment forms", () -> ((Spinner) editar.findViewById(R.id.spinner_forma_pago)).getCount() > 0);
        assertEquals("TIENDA DONA ROSA", text(editar, R.id.editText_cliente_pedido));
        assertEquals("15", text(editar, R.id.editText_plazo_dias));
        assertTrue(((CheckBox) editar.findViewById(R.id.checkBox_apartado)).isChecked());
        type(editar, R.id.editText_fecha_entrega, "20/12/2030");
        clickMenu(editar, R.id.action_guradar);
        Activity_Detalle_Pedido editado = cargado(next(editar, Activity_Detalle_Pedido.class));
        // The edited order must keep the number of the order it came from.
        assertEquals(text(detalle, R.id.textView_numfactura), text(editado, R.id.textView_numfactura));
        assertEquals("20/12/2030", text(editado, R.id.textView_disponible));
    }

    @Test
    public void articlesAddedDetailedWithWarehouseAndLotAndSimplifiedShowTheTotals() {
        login(EMPRESA, VENDEDOR, CLAVE);
        // The detailed flow picks a warehouse and lot and applies a 3.5% discount; the simple flow
        // takes only article and quantity.
        Activity_Detalle_Pedido detalle = nuevoPedido("ROSA", "TIENDA DONA ROSA");

        clickText(detalle, "Detallado");
        Activity_Articulo_Pedido articulo = next(detalle, Activity_Articulo_Pedido.class);
        elegirArticulo(articulo, "PROTECTOR");
        Spinner bodega = articulo.findViewById(R.id.spinner_bodega), lote = articulo.findViewById(R.id.spinner_lote);
        // This article has two warehouses, and its lots load after the warehouse.
        waitUntil("warehouses and lots", () -> bodega.getCount() == 2 && lote.getCount() > 0);
        assertTrue(bodega.getSelectedItem().toString().startsWith("01 - PRINCIPAL ("));
        assertEquals("32000.00", text(articulo, R.id.editText_precio));
        // The lot is chosen by its text prefix, because its position in the spinner is not fixed.
        for (int i = 0; i < lote.getCount(); i++) if (lote.getItemAtPosition(i).toString().startsWith("L2025B - ")) lote.setSelection(i);
        assertTrue(lote.getSelectedItem().toString().startsWith("L2025B - "));
        type(articulo, R.id.editText_cantidad, "2");
        // The special discount option fills the discount box with 3.5.
        clickText(articulo, "Descuento especial 3.5%");
        assertEquals("3.5", text(articulo, R.id.editText_descuento));
        clickMenu(articulo, R.id.action_guradar);
        detalle = cargado(next(articulo, Activity_Detalle_Pedido.class));
        assertTrue(toast().contains("PROTECTOR SOLAR 120ML agregado"));
        detalle = simplificado(detalle, "ARROZ", "4");

        List<String> lineas = rows(detalle.findViewById(R.id.listView_articulos_pedido));
        assertEquals(2, lineas.size());
        // 2 × 32.000 = 64.000, less 3.5% (2.240), gives 61.760. The other line is 4 × 2.500 =
        // 10.000.
        assertTrue(lineas.get(0), lineas.get(0).matches("(?s)A003-PROTECTOR SOLAR 120ML\\n.*\\n2\\n.*\\$32.000,00\\n.*\\n3,5\\n.*\\$61.760,00\\n"));
        assertTrue(lineas.get(1), lineas.get(1).matches("(?s)A005-ARROZ BLANCO 500G\\n.*\\n4\\n.*\\$2.500,00\\n.*\\$10.000,00\\n"));
        // The base is 61.760 + 10.000 = 71.760. The VAT 11.734,40 equals 19% of the first line
        // alone, and the total is 71.760 + 11.734,40 = 83.494,40.
        assertEquals("$71.760,00", text(detalle, R.id.textView_valor_base));
        assertEquals("$11.734,40", text(detalle, R.id.textView_valor_iva));
        assertEquals("$83.494,40", text(detalle, R.id.textView_total));
    }

    @Test
    public void lineIsDeletedAndOrderOverCreditLimitPostedAfterAskingAgain() {
        login(EMPRESA, VENDEDOR, CLAVE);
        // This client is over its credit limit, so posting must ask a second time before it goes
        // ahead.
        Activity_Detalle_Pedido detalle = nuevoPedido("EXCESO", "COMERCIAL EL EXCESO SAS");
        detalle = simplificado(simplificado(detalle, "ARROZ", "2"), "PELOTA", "1");

        ListView lineas = detalle.findViewById(R.id.listView_articulos_pedido);
        // contextMenu returns the items it showed; the delete option has to be among them.
        assertTrue(contextMenu(detalle, lineas, 0, "Eliminar").contains("Eliminar"));
        detalle = cargado(next(detalle, Activity_Detalle_Pedido.class));
        assertTrue(toast().startsWith("Articulo eliminado"));
        assertEquals(1, rows(detalle.findViewById(R.id.listView_articulos_pedido)).size());
        assertEquals("$47.600,00", text(detalle, R.id.textView_total));

        // Posting asks for confirmation and then warns about the credit limit; accepting both
        // posts the order and opens its not-dispatched detail.
        clickMenu(detalle, R.id.asentar);
        aceptar("¿Desea asentar el pedido?");
        aceptar("supera su cupo de credito");
        Activity_Detalle_Pedido_Sin_Despachar asentado = next(detalle, Activity_Detalle_Pedido_Sin_Despachar.class);
        assertTrue(toast().endsWith("asentado correctamente"));
        waitUntil("the posted order", () -> text(asentado, R.id.textView_total).equals("$47.600,00"));
    }

    @Test
    public void unpostedListIsFilteredByClientAndOpensTheOrder() {
        login(EMPRESA, VENDEDOR, CLAVE);
        // Creating an order for this client shows a warning about overdue debt. It may already be
        // dismissed, so all shown dialogs are searched.
        String codigo = text(nuevoPedido("ESQUINA", "ALMACEN LA ESQUINA"), R.id.textView_numfactura);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> screenText(d.getWindow().getDecorView()).contains("Cliente con cartera vencida")));

        Activity_Content_Pedidos menu = launch(Activity_Content_Pedidos.class, new Intent());
        clickRow(menu.findViewById(R.id.ListView_pedidos_home), "Pedidos sin asentar");
        Activity_Pedidos_Sin_Asentar lista = next(menu, Activity_Pedidos_Sin_Asentar.class);
        ListView pedidos = lista.findViewById(R.id.listView_pedidos);
        waitUntil("the unposted orders", () -> rows(pedidos).toString().contains(codigo + " - ALMACEN LA ESQUINA\nFecha: "));
        // The list also holds an existing order for another client, which the filter below must
        // remove.
        assertTrue(rows(pedidos).toString().contains("00-2 - COMERCIAL EL EXCESO SAS\nFecha: 11/01/2025\nTotal: $278.460,00"));

        clickMenu(lista, R.id.action_filtrar);
        Activity_Filtro_Pedidos filtro = next(lista, Activity_Filtro_Pedidos.class);
        type(filtro, R.id.editText_tercero, "esquina");
        clickMenu(filtro, R.id.action_filtrar);
        returnResult(lista, filtro);
        // The wait ends once the other client's rows are gone; then every remaining row must
        // belong to the filtered client.
        waitUntil("the filtered list", () -> !rows(pedidos).toString().contains("EXCESO"));
        for (String row : rows(pedidos)) assertTrue(row, row.contains(" - ALMACEN LA ESQUINA\n"));

        clickRow(pedidos, codigo + " - ");
        assertEquals(codigo, text(cargado(next(lista, Activity_Detalle_Pedido.class)), R.id.textView_numfactura));
    }

    @Test
    public void notInvoicedOrderIsListedShownAndPrinted() throws Exception {
        login(EMPRESA, VENDEDOR, CLAVE);
        // One simple line is added, and the order is posted so it moves to the not-invoiced list.
        Activity_Detalle_Pedido detalle = simplificado(nuevoPedido("ROSA", "TIENDA DONA ROSA"), "PELOTA", "1");
        String codigo = text(detalle, R.id.textView_numfactura);
        clickMenu(detalle, R.id.asentar);
        aceptar("¿Desea asentar el pedido?");
        next(detalle, Activity_Detalle_Pedido_Sin_Despachar.class);

        Activity_Content_Pedidos menu = launch(Activity_Content_Pedidos.class, new Intent());
        clickRow(menu.findViewById(R.id.ListView_pedidos_home), "Pedidos sin facturar");
        Activity_Pedidos_Sin_Despachar lista = next(menu, Activity_Pedidos_Sin_Despachar.class);
        ListView pedidos = lista.findViewById(R.id.listView_pedidos);
        waitUntil("the not-invoiced orders", () -> rows(pedidos).toString().contains(codigo + " - TIENDA DONA ROSA\n"));
        clickRow(pedidos, codigo + " - ");
        Activity_Detalle_Pedido_Sin_Despachar pedido = next(lista, Activity_Detalle_Pedido_Sin_Despachar.class);
        // The total of one unit with tax is 53.550,00; the printed ticket must contain it, the
        // order number, the article and the client.
        waitUntil("the order", () -> text(pedido, R.id.textView_total).equals("$53.550,00"));

        ByteArrayOutputStream printed = pairPrinter();
        clickMenu(pedido, R.id.imprimir);
        String ticket = print(printed, "53.550,00");
        assertTrue(ticket, ticket.contains(codigo));
        assertTrue(ticket, ticket.contains("PELOTA DE FUTBOL N.5") && ticket.contains("TIENDA DONA ROSA"));
    }

    @Test
    public void adminAndDemoUsersCannotCreateEditAddOrDelete() {
        // The admin user is refused a new order by a dialog, and nothing opens.
        login(EMPRESA, "ADMIN1", CLAVE);
        Activity_Content_Pedidos menu = launch(Activity_Content_Pedidos.class, new Intent());
        clickRow(menu.findViewById(R.id.ListView_pedidos_home), "Nuevo pedido");
        assertTrue(dialogText().contains("Permiso Denegado"));
        assertNull(shadowOf(menu).getNextStartedActivity());

        login(EMPRESA, "DEMO1", CLAVE);
        Intent intent = new Intent().putExtra("vKardexid", "1");
        // The demo user can open an order, but both add buttons are disabled, the options menu
        // stays empty and the line context menu shows no items.
        Activity_Detalle_Pedido detalle = cargado(launch(Activity_Detalle_Pedido.class, intent));
        assertFalse(detalle.findViewById(R.id.accion_detallado).isEnabled());
        assertFalse(detalle.findViewById(R.id.accion_simplificado).isEnabled());
        // A PopupMenu supplies an empty Menu, so onCreateOptionsMenu can be called directly and
        // its item count checked.
        Menu opciones = new PopupMenu(detalle, detalle.findViewById(R.id.toolbar)).getMenu();
        detalle.onCreateOptionsMenu(opciones);
        assertEquals(0, opciones.size());
        assertTrue(contextMenu(detalle, detalle.findViewById(R.id.listView_articulos_pedido), 0, "Eliminar").isEmpty());
    }

    @Test
    public void overCreditLimitIsRefusedWhenTheCompanyDoesNotAllowIt() {
        login(EMPRESA, "VENDEDOR2", CLAVE);
        // Record id "2" is an order over its client's limit for a company that does not allow
        // going over.
        Activity_Detalle_Pedido detalle = cargado(launch(Activity_Detalle_Pedido.class, new Intent().putExtra("vKardexid", "2")));
        clickMenu(detalle, R.id.asentar);
        aceptar("¿Desea asentar el pedido?");
        waitUntil("the refusal", () -> ShadowDialog.getLatestDialog().isShowing() && dialogText().contains("supera su cupo"));
        // The refusal offers no option to continue, unlike the warning accepted in the other
        // credit test, and no screen opens.
        assertFalse(dialogText().contains("¿Desea continuar?"));
        assertNull(shadowOf(detalle).getNextStartedActivity());
    }

    @Test
    public void clientThatForbidsChangingTheDueDateLocksTermAndDueDate() {
        login(EMPRESA, "VENDEDOR2", CLAVE);
        Activity_Nuevo_Pedido nuevo = abrirNuevoPedido();
        // This client's credit term is fixed at 60 days, so term and due date are filled and
        // disabled.
        elegirCliente(nuevo, "SUR", "DISTRIBUIDORA SUR LTDA");
        elegirFormaPago(nuevo, "CR - CREDITO");
        assertEquals("60", text(nuevo, R.id.editText_plazo_dias));
        assertEquals(hoyMas(60), text(nuevo, R.id.editText_fecha_vencimiento));
        assertFalse(nuevo.findViewById(R.id.editText_plazo_dias).isEnabled());
        assertFalse(nuevo.findViewById(R.id.editText_fecha_vencimiento).isEnabled());

        // Switching to cash hides the term block and clears the due date.
        elegirFormaPago(nuevo, "EF - EFECTIVO");
        assertEquals(View.GONE, nuevo.findViewById(R.id.linearLayout4).getVisibility());
        assertEquals("", text(nuevo, R.id.editText_fecha_vencimiento));
    }

    // ---- helpers ----

    private static Activity_Nuevo_Pedido abrirNuevoPedido() {
        Activity_Content_Pedidos menu = launch(Activity_Content_Pedidos.class, new Intent());
        clickRow(menu.findViewById(R.id.ListView_pedidos_home), "Nuevo pedido");
        Activity_Nuevo_Pedido nuevo = next(menu, Activity_Nuevo_Pedido.class);
        // abrirNuevoPedido waits for the payment form spinner; elegirFormaPago and a save need it
        // filled.
        waitUntil("payment forms", () -> ((Spinner) nuevo.findViewById(R.id.spinner_forma_pago)).getCount() > 0);
        return nuevo;
    }

    /** A new order for the client found with the text, saved with the defaults: its detail. */
    private static Activity_Detalle_Pedido nuevoPedido(String buscar, String cliente) {
        Activity_Nuevo_Pedido nuevo = abrirNuevoPedido();
        elegirCliente(nuevo, buscar, cliente);
        // The picked client outlives turning the device before saving.
        Activity_Nuevo_Pedido girado = rotate(nuevo);
        waitUntil("payment forms", () -> ((Spinner) girado.findViewById(R.id.spinner_forma_pago)).getCount() > 0);
        clickMenu(girado, R.id.action_guradar);
        return cargado(next(girado, Activity_Detalle_Pedido.class));
    }

    /**
     * elegirCliente waits until the searched client appears among the results, picks it, returns
     * the result and checks it was copied into the order's client box.
     */
    private static void elegirCliente(Activity_Nuevo_Pedido nuevo, String buscar, String cliente) {
        nuevo.findViewById(R.id.editText_cliente_pedido).performClick();
        Activity_Filtro_Tercero filtro = next(nuevo, Activity_Filtro_Tercero.class);
        type(filtro, R.id.editText_tercero_pedido, buscar);
        clickText(filtro, "Buscar");
        ListView terceros = filtro.findViewById(R.id.listView_tercero_pedido);
        waitUntil("clients", () -> rows(terceros).toString().contains(cliente));
        clickRow(terceros, cliente);
        returnResult(nuevo, filtro);
        assertEquals(cliente, text(nuevo, R.id.editText_cliente_pedido));
    }

    private static void elegirFormaPago(Activity_Nuevo_Pedido nuevo, String forma) {
        Spinner spinner = nuevo.findViewById(R.id.spinner_forma_pago);
        // Selects every entry equal to forma, so the last match wins. The idle lets the selection
        // listener update the term and due-date fields.
        for (int i = 0; i < spinner.getCount(); i++) if (spinner.getItemAtPosition(i).equals(forma)) spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(forma, spinner.getSelectedItem());
    }

    /**
     * Works on both the detailed and the simple article screens, since both share the article box
     * id.
     */
    private static void elegirArticulo(Activity screen, String buscar) {
        screen.findViewById(R.id.editText_articulo).performClick();
        Activity_Filtro_Producto_Pedido filtro = next(screen, Activity_Filtro_Producto_Pedido.class);
        type(filtro, R.id.editText_articulo_pedido, buscar);
        clickText(filtro, "Buscar");
        ListView articulos = filtro.findViewById(R.id.listView_productos_pedido);
        waitUntil("articles", () -> rows(articulos).toString().contains(buscar));
        clickRow(articulos, buscar);
        returnResult(screen, filtro);
    }

    /**
     * Adds one line through the simple screen and returns the reloaded detail that opens after
     * saving.
     */
    private static Activity_Detalle_Pedido simplificado(Activity_Detalle_Pedido detalle, String buscar, String cantidad) {
        clickText(detalle, "Simplificado");
        Activity_Articulo_Pedido_Simple simple = next(detalle, Activity_Articulo_Pedido_Simple.class);
        elegirArticulo(simple, buscar);
        type(simple, R.id.editText_cantidad, cantidad);
        clickMenu(simple, R.id.action_guradar);
        return cargado(next(simple, Activity_Detalle_Pedido.class));
    }

    private static <T extends Activity> T cargado(T detalle) {
        // cargado needs a non-empty number and no dialog showing, so a loading or warning dialog
        // has closed before the caller reads the screen.
        waitUntil("the order detail", () -> !text(detalle, R.id.textView_numfactura).isEmpty()
                && (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()));
        return detalle;
    }

    /** Accepts the confirmation dialog that shows the text. */
    private static void aceptar(String texto) {
        // aceptar requires an AlertDialog, which excludes a progress dialog that may be the latest
        // one while a call is running.
        waitUntil("a dialog with " + texto, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && dialogText().contains(texto));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button posts, such as the next dialog or screen, before the
        // caller waits for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds days on the calendar and formats as dd/MM/yyyy, matching how the order screens show due
     * dates; for example, hoyMas(15) is today plus 15 days.
     */
    private static String hoyMas(int dias) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, dias);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }
}

/*
 * Robolectric tests that open each report from the reports menu as a given user, set its filter
 * and read the result. Table reports load HTML into a WebView: a test keeps the first page loaded,
 * applies a filter through aplicar, and informe waits for a different page and turns its table
 * into rows of cells joined by "|", so each filtered result is told apart from the page before it
 * by object identity. Day-total screens are instead read from their fields once the progress
 * dialog closes, and their print action is checked on the ticket captured by pairPrinter.
 * Portfolio screens are reached through the client search and read from their labels and list.
 */
package com.pelmeria.tomapedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

import util.Helper;

/**
 * Reports (jobs 22-26) and the printing of collections and sales. Assertions rest on seed data dated
 * 2025 (posted invoice F1-2 of VENDEDOR2 for DISTRIBUIDORA SUR, receipt R2-1 of SUPERVISOR1, the
 * open documents of COMERCIAL EL EXCESO), which the date filters keep apart from records other
 * tests create today.
 */
public class ReportsTest extends ScreenTestBase {

    @Test
    public void ventasPorZonaYPorClienteConFiltros() {
        login(EMPRESA, "ADMIN1", CLAVE);
        Activity_Report_Home menu = abrirReportes("Ventas", Activity_Report_Home.class);
        ListView opciones = menu.findViewById(R.id.ListView_report_home);

        clickRow(opciones, "zona");
        Activity_Reporte_Ventas zona = next(menu, Activity_Reporte_Ventas.class);
        assertEquals("Informe de ventas por zona", text(zona, R.id.textView_titulo));
        // The page loaded on opening becomes the baseline, so informe waits for the filtered page
        // and not this one.
        LoadDataWithBaseURL inicial = esperarInforme(zona, null);
        Activity_Filtro_Reporte filtro = abrirFiltro(zona);
        fechas(filtro, "01/01/2025", "31/12/2025");
        elegir(filtro, R.id.spinner_zona, "SUR");
        // With tax included, the invoice that shows 78.000,00 without tax in the prefix report
        // shows as 92.820,00 here, since 78000 × 1.19 = 92820.
        clickText(filtro, "Con IVA");
        aplicar(zona, filtro);
        // One header row, one row for the chosen zone and a totals row.
        assertEquals(List.of("Zona|Facturas|Total con IVA", "SUR|1|92.820,00", "TOTAL|1|92.820,00"), informe(zona, inicial));

        clickRow(opciones, "cliente");
        Activity_Reporte_Ventas cliente = next(menu, Activity_Reporte_Ventas.class);
        inicial = esperarInforme(cliente, null);
        filtro = abrirFiltro(cliente);
        fechas(filtro, "01/01/2025", "31/12/2025");
        filtro.findViewById(R.id.editText_tercero).performClick();
        Activity_Filtro_Tercero terceros = next(filtro, Activity_Filtro_Tercero.class);
        // The client search is told, through the "dad" extra, that it was opened from the report
        // filter.
        assertEquals("filtro_reporte", terceros.getIntent().getStringExtra("dad"));
        buscarTercero(terceros, "ALMACEN LA ESQUINA");
        returnResult(filtro, terceros);
        assertEquals("ALMACEN LA ESQUINA", text(filtro, R.id.editText_tercero));
        aplicar(cliente, filtro);
        // Its 2025 invoice is not posted, so the client filter leaves only the totals row.
        assertEquals(List.of("Cliente|Facturas|Total sin IVA", "TOTAL|0|0,00"), informe(cliente, inicial));
    }

    @Test
    public void filtroDeVentasConservaLoElegidoYCancelarNoCambiaElInforme() {
        login(EMPRESA, "ADMIN1", CLAVE);
        Activity_Report_Home menu = abrirReportes("Ventas", Activity_Report_Home.class);
        clickRow((ListView) menu.findViewById(R.id.ListView_report_home), "prefijo");
        Activity_Reporte_Ventas reporte = next(menu, Activity_Reporte_Ventas.class);
        LoadDataWithBaseURL cargado = esperarInforme(reporte, null);
        Activity_Filtro_Reporte filtro = abrirFiltro(reporte);
        fechas(filtro, "01/01/2025", "31/12/2025");
        elegir(filtro, R.id.spinner_prefijo, "FACTURACION MOVIL");
        clickText(filtro, "Ordenar por total");
        aplicar(reporte, filtro);
        assertEquals(List.of("Prefijo|Facturas|Total sin IVA", "F1|1|78.000,00", "TOTAL|1|78.000,00"), informe(reporte, cargado));
        // The filtered page becomes the new baseline, and the later checks compare against it.
        cargado = esperarInforme(reporte, null);

        // Reopened, the filter shows what was chosen; a cancelled client search keeps it.
        filtro = abrirFiltro(reporte);
        // Reopening the filter shows the prefix, the start date and the ordering chosen before.
        assertEquals("FACTURACION MOVIL", ((Spinner) filtro.findViewById(R.id.spinner_prefijo)).getSelectedItem());
        assertEquals("01/01/2025", text(filtro, R.id.editText_fechaIni));
        assertTrue(((CheckBox) filtro.findViewById(R.id.checkBox_orderTotal)).isChecked());
        filtro.findViewById(R.id.editText_tercero).performClick();
        Activity_Filtro_Tercero terceros = next(filtro, Activity_Filtro_Tercero.class);
        clickMenu(terceros, android.R.id.home);
        returnResult(filtro, terceros);
        assertEquals("Acción cancelada", ShadowToast.getTextOfLatestToast());
        // After a cancelled search the client field stays empty.
        assertEquals("", text(filtro, R.id.editText_tercero));

        // Leaving the filter with Up cancels: the report keeps its table and is not asked again.
        elegir(filtro, R.id.spinner_prefijo, "TODOS");
        // The earlier "Acción cancelada" toast is cleared, so the next check sees only the toast
        // from leaving the filter.
        ShadowToast.reset();
        clickMenu(filtro, android.R.id.home);
        returnResult(reporte, filtro);
        assertEquals("Acción cancelada", toast());
        // esperarInforme with null returns the page currently loaded, which is still the same one:
        // leaving the filter did not reload the report.
        assertEquals(cargado, esperarInforme(reporte, null));

        // A prefix with no invoices leaves only the totals row.
        filtro = abrirFiltro(reporte);
        elegir(filtro, R.id.spinner_prefijo, "RECIBOS GENERALES");
        aplicar(reporte, filtro);
        assertEquals(List.of("Prefijo|Facturas|Total sin IVA", "TOTAL|0|0,00"), informe(reporte, cargado));
    }

    @Test
    public void estadoDeCarteraDeUnCliente() {
        login(EMPRESA, VENDEDOR, CLAVE);
        Activity_Content_Cartera cartera = abrirReportes("Cartera", Activity_Content_Cartera.class);
        clickRow((ListView) cartera.findViewById(R.id.ListView_cartera_home), "Estado de cartera");
        Activity_Filtro_Tercero terceros = next(cartera, Activity_Filtro_Tercero.class);
        buscarTercero(terceros, "COMERCIAL EL EXCESO SAS");
        Activity_Estado_Cartera estado = next(terceros, Activity_Estado_Cartera.class);
        ListView documentos = estado.findViewById(R.id.listView_Documentos);
        // The statement is ready once the documents list has its adapter.
        waitUntil("the statement", () -> documentos.getAdapter() != null);

        assertEquals("COMERCIAL EL EXCESO SAS", text(estado, R.id.textView_numfactura));
        assertEquals("NIT: 900300400-2", text(estado, R.id.textView_nit));
        assertEquals("$1.000.000,00", text(estado, R.id.textView_Credito));
        // The available credit is the limit minus the balance: 1.000.000 − 1.500.000 = −500.000,
        // and the balance is the sum of the two documents, 900.000 + 600.000.
        assertEquals("$-500.000,00", text(estado, R.id.textView_Cupo));
        assertEquals("$1.500.000,00", text(estado, R.id.textView_Saldo));
        List<String> filas = rows(documentos);
        assertEquals(2, filas.size());
        assertTrue(filas.get(0), filas.get(0).contains("FV-1020") && filas.get(0).contains("$900.000,00"));
        assertTrue(filas.get(1), filas.get(1).contains("FV-1033") && filas.get(1).contains("$600.000,00"));
    }

    @Test
    public void carteraPorEdadesFiltradaPorCiudadYFechas() {
        login(EMPRESA, VENDEDOR, CLAVE);
        Activity_Content_Cartera cartera = abrirReportes("Cartera", Activity_Content_Cartera.class);
        clickRow((ListView) cartera.findViewById(R.id.ListView_cartera_home), "Cartera por edades");
        Activity_Reporte_Ventas reporte = next(cartera, Activity_Reporte_Ventas.class);
        assertEquals("Informe de cartera por edades", text(reporte, R.id.textView_titulo));
        LoadDataWithBaseURL inicial = esperarInforme(reporte, null);
        Activity_Filtro_Reporte filtro = abrirFiltro(reporte);
        // A seller sees no seller filter.
        assertFalse(filtro.findViewById(R.id.spinner_vendedor).isShown());
        // Documents issued in 2024, aged at 31/12/2024.
        fechas(filtro, "01/01/2024", "31/12/2024");
        elegir(filtro, R.id.spinner_ciudad, "BELLO");
        aplicar(reporte, filtro);
        // Aged at 31/12/2024, FV-1033 (600.000) falls between 1 and 30 days and FV-1020 (900.000)
        // between 61 and 90, for a total of 1.500.000.
        assertEquals(List.of("Cliente|Sin vencer|1 a 30|31 a 60|61 a 90|Mas de 90|Total",
                "COMERCIAL EL EXCESO SAS|0,00|600.000,00|0,00|900.000,00|0,00|1.500.000,00",
                "TOTAL|0,00|600.000,00|0,00|900.000,00|0,00|1.500.000,00"), informe(reporte, inicial));
    }

    @Test
    public void recaudosEntreFechasYSuImpresion() throws Exception {
        login(EMPRESA, "SUPERVISOR1", CLAVE);
        Activity_Content_Recaudos recaudos = abrirReportes("Recaudos", Activity_Content_Recaudos.class);
        clickRow((ListView) recaudos.findViewById(R.id.ListView_recaudos_home), "Recaudos dia");
        Activity_Recaudo_Dia dia = next(recaudos, Activity_Recaudo_Dia.class);
        // The screen first loads today's collections; the dates are typed only after that call
        // ends, so its result cannot overwrite the filtered one.
        esperarCarga("today's collections");
        type(dia, R.id.editText_fecha_ini, "01/02/2025");
        type(dia, R.id.editText_fecha_fin, "28/02/2025");
        clickMenu(dia, R.id.action_filtrar);
        esperarCarga("the collections between the dates");
        // February 2025 holds one receipt, R2-1, for 250.000.
        assertEquals("1", text(dia, R.id.editText_cantidad));
        assertEquals("$250.000,00", text(dia, R.id.editText_monto));

        ByteArrayOutputStream printed = pairPrinter();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        // With Bluetooth off, the print dialog and its connect button ask to turn it on, without waiting.
        clickMenu(dia, R.id.action_imprimir);
        // getNextStartedActivity consumes the intent, so the second check sees a new enable
        // request, this one made by the connect button.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(dia).getNextStartedActivity().getAction());
        // The connect button belongs to a dialog from the com.pelmeria.cloud resources, hence that
        // R class.
        dialog().findViewById(com.pelmeria.cloud.R.id.button1).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(dia).getNextStartedActivity().getAction());
        assertEquals("No se pudo conectar la impresora", toast());
        shadowOf(bluetooth).setEnabled(true);
        // With Bluetooth back on, the ticket is expected in the captured printer output and must
        // end with the document total.
        String ticket = print(printed, "TOTAL DOC:");
        assertTrue(ticket, ticket.contains("COBRAD: LAURA GOMEZ"));
        assertTrue(ticket, enLinea(ticket, "FECHA DESDE:", "01/02/2025"));
        assertTrue(ticket, enLinea(ticket, "NUM. DOC:", "1"));
        assertTrue(ticket, enLinea(ticket, "TOTAL DOC:", "250.000,00"));
    }

    @Test
    public void recaudosPorPrefijoYPorConceptoFiltrados() {
        login(EMPRESA, "ADMIN1", CLAVE);
        Activity_Content_Recaudos menu = abrirReportes("Recaudos", Activity_Content_Recaudos.class);
        ListView opciones = menu.findViewById(R.id.ListView_recaudos_home);

        clickRow(opciones, "prefijo");
        Activity_Reporte_Recaudos prefijo = next(menu, Activity_Reporte_Recaudos.class);
        LoadDataWithBaseURL inicial = esperarInforme(prefijo, null);
        Activity_Filtro_Reporte_Recaudos filtro = abrirFiltroRecaudos(prefijo);
        fechas(filtro, "01/01/2025", "28/02/2025");
        elegir(filtro, R.id.spinner_prefijo, "RECIBOS GENERALES");
        aplicar(prefijo, filtro);
        assertEquals(List.of("Prefijo|Recibos|Valor recaudado", "R2 - RECIBOS GENERALES|1|250.000,00", "TOTAL|1|250.000,00"),
                informe(prefijo, inicial));

        clickRow(opciones, "concepto");
        Activity_Reporte_Recaudos concepto = next(menu, Activity_Reporte_Recaudos.class);
        assertEquals("Informe de recaudos por concepto", text(concepto, R.id.textView_titulo));
        inicial = esperarInforme(concepto, null);
        filtro = abrirFiltroRecaudos(concepto);
        fechas(filtro, "01/01/2025", "28/02/2025");
        elegir(filtro, R.id.spinner_concepto, "CARTERA CLIENTES");
        elegir(filtro, R.id.spinner_vendedor, "LAURA GOMEZ");
        aplicar(concepto, filtro);
        assertEquals(List.of("Concepto|Recibos|Valor recaudado", "CXC - CARTERA CLIENTES|1|250.000,00", "TOTAL|1|250.000,00"),
                informe(concepto, inicial));
    }

    @Test
    public void pedidosDelDiaCuentanElPedidoNuevo() {
        login(EMPRESA, VENDEDOR, CLAVE);
        Activity_Total_Ventas_Dia antes = abrirReportes("Pedidos dia", Activity_Total_Ventas_Dia.class);
        esperarCarga("today's orders");
        // The screen opens on today's date, written in the app's own date format.
        assertEquals(Helper.formatFecha(new Date()), text(antes, R.id.editText_fecha));
        int cantidad = Integer.parseInt(text(antes, R.id.editText_cantidad));
        String monto = text(antes, R.id.editText_monto);
        assertTrue(monto, monto.startsWith("$"));

        // A new order without lines adds one to the count and nothing to the amount.
        Activity_Content_Pedidos pedidos = launch(Activity_Content_Pedidos.class, new Intent());
        clickRow((ListView) pedidos.findViewById(R.id.ListView_pedidos_home), "Nuevo pedido");
        Activity_Nuevo_Pedido nuevo = next(pedidos, Activity_Nuevo_Pedido.class);
        nuevo.findViewById(R.id.editText_cliente_pedido).performClick();
        Activity_Filtro_Tercero terceros = next(nuevo, Activity_Filtro_Tercero.class);
        buscarTercero(terceros, "ALMACEN LA ESQUINA");
        returnResult(nuevo, terceros);
        // The order is saved only after the payment forms arrive, so the form has a payment form
        // selected.
        waitUntil("the payment forms", () -> ((Spinner) nuevo.findViewById(R.id.spinner_forma_pago)).getCount() > 0);
        clickMenu(nuevo, R.id.action_guradar);
        // A screen started from the form means the save went through.
        waitUntil("the order saved", () -> shadowOf(nuevo).peekNextStartedActivity() != null);

        Activity_Total_Ventas_Dia despues = abrirReportes("Pedidos dia", Activity_Total_Ventas_Dia.class);
        esperarCarga("today's orders again");
        assertEquals(String.valueOf(cantidad + 1), text(despues, R.id.editText_cantidad));
        // The new order has no lines, so the amount is unchanged while the count grows by one.
        assertEquals(monto, text(despues, R.id.editText_monto));
    }

    @Test
    public void ventasEntreFechasYSuImpresion() throws Exception {
        login(EMPRESA, "VENDEDOR2", CLAVE);
        Activity_Report_Home menu = abrirReportes("Ventas", Activity_Report_Home.class);
        clickRow((ListView) menu.findViewById(R.id.ListView_report_home), "Ventas dia");
        Activity_Ventas_Dia ventas = next(menu, Activity_Ventas_Dia.class);
        esperarCarga("today's sales");
        type(ventas, R.id.editText_fecha_ini, "01/02/2025");
        type(ventas, R.id.editText_fecha_fin, "28/02/2025");
        clickMenu(ventas, R.id.action_filtrar);
        esperarCarga("the sales between the dates");
        assertEquals("1", text(ventas, R.id.editText_cantidad));
        // VENDEDOR2's February invoice, 78.000 plus tax, 92.820,00.
        assertEquals("$92.820,00", text(ventas, R.id.editText_monto));

        ByteArrayOutputStream printed = pairPrinter();
        clickMenu(ventas, R.id.action_imprimir);
        String ticket = print(printed, "TOTAL FAC:");
        assertTrue(ticket, ticket.contains("RESUMEN VENTAS"));
        assertTrue(ticket, ticket.contains("VENDED: ANDRES RIOS"));
        assertTrue(ticket, enLinea(ticket, "FECHA HASTA:", "28/02/2025"));
        assertTrue(ticket, enLinea(ticket, "TOTAL FAC:", "92.820,00"));
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** Opens an option of the reports menu and the screen it starts. */
    private static <T extends Activity> T abrirReportes(String opcion, Class<T> pantalla) {
        Activity_Content_Reportes reportes = launch(Activity_Content_Reportes.class, new Intent());
        clickRow((ListView) reportes.findViewById(R.id.ListView_reportes_home), opcion);
        return next(reportes, pantalla);
    }

    /** Waits for the screen's call to end (its progress dialog closes). */
    private static void esperarCarga(String what) {
        // The latest dialog is taken as the screen's progress dialog; while no dialog exists yet,
        // or it is still showing, the wait goes on.
        waitUntil(what, () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static LoadDataWithBaseURL cargado(Activity reporte) {
        // The last page passed to loadDataWithBaseURL, or null when none has been loaded yet.
        return shadowOf((WebView) reporte.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL();
    }

    /** Waits until the report page loaded is another than the given one, and returns it. */
    private static LoadDataWithBaseURL esperarInforme(Activity reporte, LoadDataWithBaseURL antes) {
        // The comparison is by reference, so a reload with the very same HTML still counts as a
        // new page.
        waitUntil("the report table", () -> cargado(reporte) != null && cargado(reporte) != antes);
        return cargado(reporte);
    }

    /** The rows of the report table newly loaded, cells joined by "|". */
    private static List<String> informe(Activity reporte, LoadDataWithBaseURL antes) {
        String html = esperarInforme(reporte, antes).data;
        // Only the part from the tblDatos table's opening tag up to the first closing table tag is
        // kept.
        html = html.substring(html.indexOf("<table id='tblDatos'>"), html.indexOf("</table>"));
        List<String> filas = new ArrayList<>();
        for (String tr : html.split("<tr>")) {
            // Each cell end becomes "|" and then every tag is stripped; for example
            // "<tr><td>SUR</td><td>1</td></tr>" gives "SUR|1|".
            String fila = tr.replaceAll("</t[dh]>", "|").replaceAll("<[^>]*>", "");
            // The piece before the first row holds only the table tag, so it strips to empty and
            // is skipped.
            if (!fila.isEmpty()) {
                // The trailing "|" left by the last cell is dropped, so "SUR|1|" becomes "SUR|1".
                filas.add(fila.substring(0, fila.length() - 1));
            }
        }
        return filas;
    }

    private static Activity_Filtro_Reporte abrirFiltro(Activity_Reporte_Ventas reporte) {
        reporte.findViewById(R.id.fab_filter_ventas).performClick();
        Activity_Filtro_Reporte filtro = next(reporte, Activity_Filtro_Reporte.class);
        // The filter is ready once the zone spinner has items; abrirFiltroRecaudos below waits on
        // the prefix spinner instead.
        waitUntil("the filter lists", () -> ((Spinner) filtro.findViewById(R.id.spinner_zona)).getCount() > 0);
        return filtro;
    }

    private static Activity_Filtro_Reporte_Recaudos abrirFiltroRecaudos(Activity_Reporte_Recaudos reporte) {
        reporte.findViewById(R.id.fab_filter_recaudos).performClick();
        Activity_Filtro_Reporte_Recaudos filtro = next(reporte, Activity_Filtro_Reporte_Recaudos.class);
        waitUntil("the filter lists", () -> ((Spinner) filtro.findViewById(R.id.spinner_prefijo)).getCount() > 0);
        return filtro;
    }

    private static void fechas(Activity filtro, String desde, String hasta) {
        type(filtro, R.id.editText_fechaIni, desde);
        type(filtro, R.id.editText_fechaFin, hasta);
    }

    private static void elegir(Activity screen, int id, String opcion) {
        Spinner spinner = screen.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared with equals, so the option must match an item exactly.
            if (opcion.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // Idling the main looper lets the spinner's selection be delivered before the next
                // step.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An option the spinner does not hold fails the test at once, instead of leaving the
        // filter unchanged.
        throw new AssertionError(opcion + " is not offered");
    }

    /** Confirms a filter and hands it back to its report. */
    private static void aplicar(Activity reporte, Activity filtro) {
        clickMenu(filtro, R.id.action_filtrar);
        returnResult(reporte, filtro);
    }

    private static void buscarTercero(Activity_Filtro_Tercero terceros, String nombre) {
        ListView lista = terceros.findViewById(R.id.listView_tercero_pedido);
        type(terceros, R.id.editText_tercero_pedido, nombre);
        clickText(terceros, "Buscar");
        waitUntil("the clients found", () -> rows(lista).size() > 0);
        // In estadoDeCarteraDeUnCliente this click itself opens the statement, without a result
        // being handed back.
        clickRow(lista, nombre);
    }

    /** A ticket line holding the caption and then the value, whatever the padding between them. */
    private static boolean enLinea(String ticket, String caption, String value) {
        // Null characters are removed first, and (?s) lets .* cross line breaks; the caption and
        // the value, both matched literally, must be separated only by spaces, as in "TOTAL DOC:
        // 250.000,00", so they have to share a line.
        return ticket.replace("\0", "").matches("(?s).*" + java.util.regex.Pattern.quote(caption) + " +" + java.util.regex.Pattern.quote(value) + ".*");
    }
}

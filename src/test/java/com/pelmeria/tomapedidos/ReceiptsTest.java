/*
 * Robolectric tests that drive the cash-receipt screens as a user would: log in, open the receipts
 * menu, create a receipt for CLIENTE, add lines to it by paying a document item, adding a concept
 * or importing a whole document, then check the detail's rows and total, the printed ticket and
 * the lists of posted and unposted receipts. The helpers chain together: nuevoRecibo calls
 * formulario to fill the new-receipt form, saves it and passes the detail screen to cargado, and
 * conConcepto builds on nuevoRecibo. Screens fill their lists only after a delay, so each step
 * waits with waitUntil before reading or clicking views.
 */
package com.pelmeria.tomapedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Cash receipts (jobs 16-21) and printing them (job 29), for the client kept for these tests. */
public class ReceiptsTest extends ScreenTestBase {

    /**
     * The client every receipt in these tests is made for; formulario searches with part of the
     * name and then clicks the row holding this full name, and later assertions compare screen
     * text and ticket lines against it.
     */
    private static final String CLIENTE = "FERRETERIA EL TORNILLO";

    @Test
    public void createsAReceiptForAClient() {
        Activity_Detalle_Recibo_Caja detalle = nuevoRecibo();

        // Only the start is checked, because the running number after the R1- prefix depends on
        // how many receipts were created before.
        assertTrue(text(detalle, R.id.textView_numfactura).startsWith("N.º R1-"));
        assertEquals(CLIENTE, text(detalle, R.id.textView_cliente));
        // The date is compared with today's date in the same dd/MM/yy pattern, so for example a
        // receipt made on 5 March 2025 reads 05/03/25.
        assertEquals(new SimpleDateFormat("dd/MM/yy").format(new Date()), text(detalle, R.id.textView_fecha));
        assertTrue(rows(detalle.findViewById(R.id.ListView_documentos_recibo_caja)).isEmpty());
    }

    @Test
    public void adminDemoAndBlockedUsersCannotStartAReceipt() {
        // Each user is refused in turn; the dialog is dismissed at the end of every pass so that
        // the next pass reads its own dialog and not the previous one.
        for (String usuario : new String[]{"ADMIN1", "DEMO1", "VENDEDOR2"}) {
            login(EMPRESA, usuario, CLAVE);
            Activity_Content_Recibos menu = launch(Activity_Content_Recibos.class, new Intent());
            clickRow(menu.findViewById(R.id.ListView_pedidos_home), "Nuevo recibo");

            assertTrue(usuario, dialogText().contains("No posee los permisos para este modulo"));
            // No started activity proves the refusal also kept the new-receipt form from opening.
            assertNull(usuario, shadowOf(menu).peekNextStartedActivity());
            dialog().dismiss();
        }
    }

    @Test
    public void paysAnItemOfAnOpenDocumentButNotMoreThanItsDebt() {
        Activity_Detalle_Recibo_Caja detalle = nuevoRecibo();
        detalle.findViewById(R.id.accion_documento).performClick();
        Activity_Documento_Recibo form = next(detalle, Activity_Documento_Recibo.class);
        form.findViewById(R.id.editText2_documento).performClick();
        elegirDocumento(form, "FV-1060");
        form.findViewById(R.id.editText_item_doc).performClick();
        Activity_Filtro_Items_Documento items = next(form, Activity_Filtro_Items_Documento.class);
        ListView lista = items.findViewById(R.id.ListView_filtro_items);
        // The document's items fill in only later, so the row is clicked only once the list has
        // rows.
        waitUntil("the document's items", () -> !rows(lista).isEmpty());
        clickRow(lista, "CXC-CARTERA CLIENTES");
        returnResult(form, items);

        // Picking the item fills the value with its debt; typing one more, for example 250000
        // becoming 250001.0, must be refused.
        double deuda = Double.parseDouble(text(form, R.id.editText4_valor));
        type(form, R.id.editText4_valor, String.valueOf(deuda + 1));
        clickMenu(form, R.id.action_guradar);
        assertTrue(dialogText().contains("El valor digitado no puede ser mayor al valor de la deuda"));
        // Nothing is started after the refusal, so the same form stays open for the second, valid
        // try.
        assertNull(shadowOf(form).peekNextStartedActivity());
        dialog().dismiss();

        // This value is accepted, so the seeded debt on this item is at least 100000; it shows as
        // $100.000,00, with dots for thousands and a comma for decimals.
        type(form, R.id.editText4_valor, "100000");
        clickMenu(form, R.id.action_guradar);
        Activity_Detalle_Recibo_Caja despues = cargado(next(form, Activity_Detalle_Recibo_Caja.class));
        List<String> lineas = rows(despues.findViewById(R.id.ListView_documentos_recibo_caja));
        assertEquals(1, lineas.size());
        // A row holds the concept, then "Doc:", then the document number, each on its own line.
        assertTrue(lineas.get(0), lineas.get(0).startsWith("CXC-CARTERA CLIENTES\nDoc:\nFV-1060\n"));
        assertEquals("$100.000,00", text(despues, R.id.textView_total));
    }

    @Test
    public void addsAConceptToAReceipt() {
        Activity_Detalle_Recibo_Caja detalle = conConcepto("50000");

        List<String> lineas = rows(detalle.findViewById(R.id.ListView_documentos_recibo_caja));
        assertEquals(1, lineas.size());
        assertTrue(lineas.get(0), lineas.get(0).startsWith("ANT-ANTICIPO CLIENTES\n"));
        assertEquals("$50.000,00", text(detalle, R.id.textView_total));
    }

    @Test
    public void importsAllItemsOfADocument() {
        Activity_Detalle_Recibo_Caja detalle = nuevoRecibo();
        detalle.findViewById(R.id.accion_allitems).performClick();
        Activity_Importar_Items form = next(detalle, Activity_Importar_Items.class);
        form.findViewById(R.id.editText_documento_importar).performClick();
        elegirDocumento(form, "FV-1061");
        assertEquals("FV-1061", text(form, R.id.editText_documento_importar));
        clickMenu(form, R.id.action_guradar);

        Activity_Detalle_Recibo_Caja despues = cargado(next(form, Activity_Detalle_Recibo_Caja.class));
        List<String> lineas = rows(despues.findViewById(R.id.ListView_documentos_recibo_caja));
        // The imported document yields two lines, one per item, and the total is their sum,
        // 258.000,00.
        assertEquals(2, lineas.size());
        assertTrue(lineas.get(0), lineas.get(0).startsWith("CXC-CARTERA CLIENTES\nDoc:\nFV-1061\n"));
        assertTrue(lineas.get(1), lineas.get(1).startsWith("INT-INTERESES DE MORA\nDoc:\nFV-1061\n"));
        assertEquals("$258.000,00", text(despues, R.id.textView_total));
    }

    @Test
    public void deletesALineAndThenRefusesToPrintTheEmptyReceipt() {
        Activity_Detalle_Recibo_Caja detalle = conConcepto("1000");
        ListView lineas = detalle.findViewById(R.id.ListView_documentos_recibo_caja);

        // Row 0 is removed through its context menu; the list empties only later, hence the wait
        // before the toast and the total are read.
        contextMenu(detalle, lineas, 0, "Eliminar");
        waitUntil("the line to go", () -> rows(lineas).isEmpty());
        assertEquals("Detalle eliminado", toast());
        assertEquals("$0,00", text(detalle, R.id.textView_total));

        // With the only line gone the receipt has no details, so printing is refused.
        clickMenu(detalle, R.id.imprimir);
        assertTrue(dialogText().contains("El recibo no tiene detalles"));
    }

    @Test
    public void printsTheReceiptThenMarksItPrintedAndLocksIt() throws IOException {
        Activity_Detalle_Recibo_Caja detalle = conConcepto("1000");
        // substring(4) drops the four characters "N.º " and leaves the receipt number, for example
        // "R1-7".
        String numero = text(detalle, R.id.textView_numfactura).substring(4);
        ByteArrayOutputStream impresora = pairPrinter();
        clickMenu(detalle, R.id.imprimir);

        String ticket = print(impresora, "ANTICIPO CLIENTES");
        assertTrue(ticket, ticket.contains(numero) && ticket.contains("CLIENTE: " + CLIENTE)
                && ticket.contains("DETALL: Abono de prueba") && ticket.contains("1.000,00"));
        // Splitting with limit -1 keeps every piece, so n occurrences of the client line give n+1
        // pieces; three pieces mean the client line went out twice, once on the receipt and once
        // on its copy.
        waitUntil("the copy of the receipt", () -> impresora.toString().split("CLIENTE: " + CLIENTE, -1).length == 3);
        // Once printed, every way of adding lines is disabled, and the line's context menu offers
        // nothing for Eliminar.
        waitUntil("the receipt to lock", () -> !detalle.findViewById(R.id.accion_documento).isEnabled());
        assertFalse(detalle.findViewById(R.id.accion_concepto).isEnabled());
        assertFalse(detalle.findViewById(R.id.accion_allitems).isEnabled());
        assertTrue(contextMenu(detalle, detalle.findViewById(R.id.ListView_documentos_recibo_caja), 0, "Eliminar").isEmpty());

        // The posted-receipts screen uses the same list id as the unposted one, and the new
        // receipt must appear there after printing.
        ListView asentados = recibos("Recibos asentados", Activity_Recibos_Asentados.class, R.id.ListView_recibos_sin_asentar)
                .findViewById(R.id.ListView_recibos_sin_asentar);
        assertTrue(rows(asentados).stream().anyMatch(r -> r.startsWith(numero + "\n" + CLIENTE + "\n")));
    }

    @Test
    public void listsUnpostedAndPostedReceiptsWithTheirDetails() {
        // SUPERVISOR1 owns the seeded receipts R1-1, which is not posted, and R2-1, which is
        // posted; each list must hold only its own kind.
        login(EMPRESA, "SUPERVISOR1", CLAVE);

        Activity_Recibos_Sin_Asentar sinAsentar = recibos("Recibos sin asentar", Activity_Recibos_Sin_Asentar.class, R.id.ListView_recibos_sin_asentar);
        ListView editables = sinAsentar.findViewById(R.id.ListView_recibos_sin_asentar);
        assertFalse(rows(editables).stream().anyMatch(r -> r.startsWith("R2-1\n")));
        clickRow(editables, "R1-1\nALMACEN LA ESQUINA\n");
        // An unposted receipt opens the editable detail screen, where adding a concept is still
        // enabled.
        Activity_Detalle_Recibo_Caja editable = cargado(next(sinAsentar, Activity_Detalle_Recibo_Caja.class));
        assertEquals("N.º R1-1", text(editable, R.id.textView_numfactura));
        assertTrue(editable.findViewById(R.id.accion_concepto).isEnabled());

        Activity_Recibos_Asentados asentados = recibos("Recibos asentados", Activity_Recibos_Asentados.class, R.id.ListView_recibos_sin_asentar);
        ListView impresos = asentados.findViewById(R.id.ListView_recibos_sin_asentar);
        assertFalse(rows(impresos).stream().anyMatch(r -> r.startsWith("R1-1\n")));
        clickRow(impresos, "R2-1\nPAPELERIA CENTRAL\n");
        // A posted receipt opens a separate read-only detail screen instead.
        Activity_Detalle_Recibo_Caja_Asentado asentado = next(asentados, Activity_Detalle_Recibo_Caja_Asentado.class);
        ListView lineas = asentado.findViewById(R.id.ListView_documentos_recibo_caja);
        waitUntil("the posted receipt", () -> !rows(lineas).isEmpty());
        assertEquals("N.º R2-1", text(asentado, R.id.textView_numfactura));
        assertTrue(rows(lineas).get(0), rows(lineas).get(0).startsWith("CXC-CARTERA CLIENTES\nDoc:\nFV-1040\n"));
    }

    @Test
    public void refusesToPrintAReceiptThatDidNotLoad() {
        login(EMPRESA, VENDEDOR, CLAVE);
        Activity_Recibos_Sin_Asentar lista = recibos("Recibos sin asentar", Activity_Recibos_Sin_Asentar.class, R.id.ListView_recibos_sin_asentar);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection; this is set after the list has
        // loaded, so only the detail's load fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        clickRow(lista.findViewById(R.id.ListView_recibos_sin_asentar), "R1-1\n");
        Activity_Detalle_Recibo_Caja detalle = next(lista, Activity_Detalle_Recibo_Caja.class);
        // The detail stays empty, so printing gives the same refusal as a receipt whose lines were
        // deleted.
        assertEquals("No hay conexión con el servidor", toast());

        clickMenu(detalle, R.id.imprimir);
        assertTrue(dialogText().contains("El recibo no tiene detalles"));
    }

    @Test
    public void aUserWithoutReceiptPrefixesCannotSaveOne() {
        login(EMPRESA, "SUPERVISOR1", CLAVE);
        Activity_Nuevo_Recibo_Caja nuevo = formulario();
        // formulario waits only for the adapter to be set, and for this user the adapter holds no
        // prefixes.
        assertEquals(0, ((Spinner) nuevo.findViewById(R.id.spinner_prefijo_recibo)).getCount());
        clickMenu(nuevo, R.id.action_guradar);

        assertTrue(dialogText().contains("Debe seleccionar un prefijo"));
        assertNull(shadowOf(nuevo).peekNextStartedActivity());
    }

    /** Logs in as VENDEDOR1 and creates a receipt for CLIENTE from the receipts menu; returns its loaded detail. */
    private static Activity_Detalle_Recibo_Caja nuevoRecibo() {
        login(EMPRESA, VENDEDOR, CLAVE);
        Activity_Nuevo_Recibo_Caja nuevo = formulario();
        // This text is the receipt's detail; the print test later finds it on the ticket after
        // "DETALL:".
        type(nuevo, R.id.editText_detalle_recibo, "Abono de prueba");
        clickMenu(nuevo, R.id.action_guradar);
        return cargado(next(nuevo, Activity_Detalle_Recibo_Caja.class));
    }

    /**
     * Opens a new receipt's form from the receipts menu and picks CLIENTE; the device is then
     * turned, so the form returned is the recreated one, with its prefixes loaded again.
     */
    private static Activity_Nuevo_Recibo_Caja formulario() {
        Activity_Content_Recibos menu = launch(Activity_Content_Recibos.class, new Intent());
        clickRow(menu.findViewById(R.id.ListView_pedidos_home), "Nuevo recibo");
        Activity_Nuevo_Recibo_Caja nuevo = next(menu, Activity_Nuevo_Recibo_Caja.class);
        nuevo.findViewById(R.id.editText_cliente_pedido).performClick();
        Activity_Filtro_Tercero filtro = next(nuevo, Activity_Filtro_Tercero.class);
        type(filtro, R.id.editText_tercero_pedido, "TORNILLO");
        clickText(filtro, "Buscar");
        ListView terceros = filtro.findViewById(R.id.listView_tercero_pedido);
        waitUntil("the clients", () -> !rows(terceros).isEmpty());
        clickRow(terceros, CLIENTE);
        returnResult(nuevo, filtro);
        // Turning the device recreates the form; the client chosen before must survive, and the
        // prefix spinner gets its adapter again.
        Activity_Nuevo_Recibo_Caja girado = rotate(nuevo);
        assertEquals(CLIENTE, text(girado, R.id.editText_cliente_pedido));
        Spinner prefijo = girado.findViewById(R.id.spinner_prefijo_recibo);
        // The spinner's adapter is set only once the prefixes arrive, even when there are none,
        // which aUserWithoutReceiptPrefixesCannotSaveOne relies on.
        waitUntil("the prefixes", () -> prefijo.getAdapter() != null);
        return girado;
    }

    /** A new receipt with one line of the concept ANTICIPO CLIENTES for the value. */
    private static Activity_Detalle_Recibo_Caja conConcepto(String valor) {
        Activity_Detalle_Recibo_Caja detalle = nuevoRecibo();
        detalle.findViewById(R.id.accion_concepto).performClick();
        Activity_Concepto_Recibo_Caja form = next(detalle, Activity_Concepto_Recibo_Caja.class);
        ListView conceptos = form.findViewById(R.id.ListView_conceptos);
        waitUntil("the concepts", () -> !rows(conceptos).isEmpty());
        clickRow(conceptos, "ANTICIPO CLIENTES");
        // Choosing a concept fills the field as its code, " - " and its name.
        assertEquals("ANT - ANTICIPO CLIENTES", text(form, R.id.editText_concepto));
        type(form, R.id.editText_valor_concepto, valor);
        clickMenu(form, R.id.action_guradar);
        return cargado(next(form, Activity_Detalle_Recibo_Caja.class));
    }

    /**
     * The detail screen is filled later, and an empty receipt number means it has not loaded yet;
     * the test that cuts the network skips this helper because its detail never loads.
     */
    private static Activity_Detalle_Recibo_Caja cargado(Activity_Detalle_Recibo_Caja detalle) {
        waitUntil("the receipt", () -> !text(detalle, R.id.textView_numfactura).isEmpty());
        return detalle;
    }

    /**
     * The click that opens the document search must already have been made on the form; the chosen
     * row is handed back to that form as its result.
     */
    private static void elegirDocumento(Activity form, String numero) {
        Activity_Filtro_Documentos documentos = next(form, Activity_Filtro_Documentos.class);
        ListView lista = documentos.findViewById(R.id.ListView_filtro_documentos);
        waitUntil("the open documents", () -> !rows(lista).isEmpty());
        clickRow(lista, numero);
        returnResult(form, documentos);
    }

    /** Opens one of the receipt lists from the receipts menu and waits for its rows. */
    private static <T extends Activity> T recibos(String opcion, Class<T> pantalla, int listId) {
        Activity_Content_Recibos menu = launch(Activity_Content_Recibos.class, new Intent());
        clickRow(menu.findViewById(R.id.ListView_pedidos_home), opcion);
        T lista = next(menu, pantalla);
        // The screen is returned only once its list has rows, so it cannot be used for a list that
        // stays empty.
        waitUntil(opcion, () -> !rows(lista.findViewById(listId)).isEmpty());
        return lista;
    }
}

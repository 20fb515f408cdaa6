/*
 * Drives the tables module end to end after logging in as the seed seller. It looks up articles
 * through the product filter, creates a person and a company as clients and finds both again from
 * a new cash receipt. It also checks the client form's validation, its duplicate-NIT refusal and
 * the permission refusal for other users. Screens are chained through ScreenTestBase: next() opens
 * the screen the previous one started, and returnResult() carries a picker's choice back. Every
 * step must therefore follow the order a user would take.
 */
package com.pelmeria.tomapedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

public class TablesTest extends ScreenTestBase {

    @Test
    public void articuloMuestraPreciosListasYExistencias() {
        login(EMPRESA, VENDEDOR, CLAVE);
        Activity_Content_Tablas tablas = launch(Activity_Content_Tablas.class, new Intent());
        // Choosing this row starts the article screen, which in turn starts the product filter
        // straight away, as elegirArticulo expects.
        clickRow((ListView) tablas.findViewById(R.id.ListView_tablas_home), "Articulos");
        Activity_Articulo articulo = next(tablas, Activity_Articulo.class);

        elegirArticulo(articulo, "BALON");
        assertEquals("BALON BALONCESTO N.7", text(articulo, R.id.editText_nombre));
        assertEquals("A002", text(articulo, R.id.editText_codigo));
        assertEquals("BAL-07", text(articulo, R.id.editText_referencia));
        assertEquals("85.000,00", text(articulo, R.id.editText_precio_detal));
        assertEquals("78.000,00", text(articulo, R.id.editText_precio_mayor));
        // Each price list takes one line, with its code, name and the formatted price.
        assertEquals("01 DETAL: 85.000,00\n02 MAYORISTA: 78.000,00", text(articulo, R.id.editText_listas_precios));
        assertEquals("01 PRINCIPAL: 15", text(articulo, R.id.editText_existencias));
        assertEquals(View.VISIBLE, articulo.findViewById(R.id.linearLayout_existencias).getVisibility());

        // An article that hides its stock, looked up again from the filter menu.
        clickMenu(articulo, R.id.action_filtrar);
        // The filter menu action starts the product filter again, so elegirArticulo can pick up
        // that new screen with next().
        elegirArticulo(articulo, "ARROZ");
        assertEquals("A005", text(articulo, R.id.editText_codigo));
        assertEquals(View.GONE, articulo.findViewById(R.id.linearLayout_existencias).getVisibility());
        assertFalse(screenText(articulo.getWindow().getDecorView()).contains("PRINCIPAL"));
    }

    @Test
    public void nuevoTerceroNaturalYJuridicoSeEncuentranEnFiltroTercero() {
        login(EMPRESA, VENDEDOR, CLAVE);
        Activity_Content_Tablas tablas = launch(Activity_Content_Tablas.class, new Intent());

        Activity_Nuevo_Tercero nuevo = abrirNuevoTercero(tablas);
        // The person form is the default, so the company-only section starts hidden.
        assertEquals(View.GONE, nuevo.findViewById(R.id.linearLayout10).getVisibility());
        type(nuevo, R.id.editText_num_identificacion, "1017222333");
        type(nuevo, R.id.editText_nombre_uno, "Marta");
        type(nuevo, R.id.editText_apellido_uno, "Lopez");
        clickText(nuevo, "Ubicación");
        type(nuevo, R.id.editText_direccion, "Cl 10 # 20-30");
        elegir(nuevo, R.id.spinner_ciudad, 1);
        // Changing the spinner writes straight into the form's tercero object, which is why the
        // test can read the chosen value from it.
        assertEquals("05088", nuevo.tercero.Ciudad);
        clickText(nuevo, "Listas");
        elegir(nuevo, R.id.spinner_lista_terceros, 1);
        assertEquals("2", nuevo.tercero.TerLista);
        clickMenu(nuevo, R.id.action_guradar);
        // Saving happens in the background, and the screen finishes only on success. The toast
        // shows the typed name in upper case.
        waitUntil("the client saved", nuevo::isFinishing);
        assertTrue(toast().contains("MARTA LOPEZ"));

        nuevo = abrirNuevoTercero(tablas);
        // Switching naturaleza to its second entry swaps the person section for the company
        // section.
        elegir(nuevo, R.id.spinner_naturaleza, 1);
        assertEquals(View.GONE, nuevo.findViewById(R.id.linearLayout6).getVisibility());
        assertEquals(View.VISIBLE, nuevo.findViewById(R.id.linearLayout10).getVisibility());
        type(nuevo, R.id.editText_num_identificacion, "901222333-4");
        type(nuevo, R.id.editText_nom_tributario, "Ferreteria El Tornillo SAS");
        clickMenu(nuevo, R.id.action_guradar);
        waitUntil("the company saved", nuevo::isFinishing);
        assertTrue(toast().contains("FERRETERIA EL TORNILLO SAS"));
        // The company never touched the city or list spinners, so it keeps their defaults, 05001
        // and 1.
        assertEquals("05001 1", nuevo.tercero.Ciudad + " " + nuevo.tercero.TerLista);

        Activity_Content_Recibos recibos = launch(Activity_Content_Recibos.class, new Intent());
        clickRow((ListView) recibos.findViewById(R.id.ListView_pedidos_home), "Nuevo recibo");
        Activity_Nuevo_Recibo_Caja recibo = next(recibos, Activity_Nuevo_Recibo_Caja.class);
        // Tapping the client field opens the client filter as a picker for the receipt.
        recibo.findViewById(R.id.editText_cliente_pedido).performClick();
        Activity_Filtro_Tercero filtro = next(recibo, Activity_Filtro_Tercero.class);
        ListView lista = filtro.findViewById(R.id.listView_tercero_pedido);
        type(filtro, R.id.editText_tercero_pedido, "901222333");
        clickText(filtro, "Buscar");
        // Searching only the numeric part of the company's NIT, without the check digit, finds
        // exactly one row.
        waitUntil("the company found", () -> rows(lista).size() == 1);
        assertTrue(rows(lista).get(0).contains("FERRETERIA EL TORNILLO SAS"));
        type(filtro, R.id.editText_tercero_pedido, "1017222333");
        clickText(filtro, "Buscar");
        // The test waits on the row content rather than the row count, because the list still
        // shows the company until the new search answers. The address comes back in upper case.
        waitUntil("the person found", () -> rows(lista).toString().contains("MARTA LOPEZ"));
        assertTrue(rows(lista).get(0).contains("Direcc: CL 10 # 20-30"));
        clickRow(lista, "MARTA LOPEZ");
        // Handing the picker's result back is what fills the receipt's client field.
        returnResult(recibo, filtro);
        assertEquals("MARTA LOPEZ", text(recibo, R.id.editText_cliente_pedido));
    }

    @Test
    public void nuevoTerceroRechazaSinNitYNitRepetido() {
        login(EMPRESA, VENDEDOR, CLAVE);
        Activity_Content_Tablas tablas = launch(Activity_Content_Tablas.class, new Intent());
        Activity_Nuevo_Tercero nuevo = abrirNuevoTercero(tablas);

        type(nuevo, R.id.editText_nombre_uno, "Sin Nit");
        clickText(nuevo, "Ubicación");
        // The form is left on the Ubicación section, so the isShown check below proves that the
        // missing-NIT error brings its field back into view.
        clickMenu(nuevo, R.id.action_guradar);
        EditText nit = nuevo.findViewById(R.id.editText_num_identificacion);
        assertEquals("Campo requerido", String.valueOf(nit.getError()));
        assertTrue(nit.isShown());

        // The NIT of a seed client.
        type(nuevo, R.id.editText_num_identificacion, "900100200-1");
        clickMenu(nuevo, R.id.action_guradar);
        // The duplicate refusal appears in a dialog only after a background call, so the test
        // waits for it. The form stays open.
        waitUntil("the refusal", () -> dialogText().contains("Ya existe un tercero con el NIT 900100200-1"));
        assertFalse(nuevo.isFinishing());
    }

    @Test
    public void nuevoTerceroRechazadoADemoAdminYSinPermiso() {
        // Each user logs in afresh and must be refused before any screen starts. The user name
        // labels each failed assertion.
        for (String usuario : new String[]{"DEMO1", "ADMIN1", "VENDEDOR2"}) {
            login(EMPRESA, usuario, CLAVE);
            Activity_Content_Tablas tablas = launch(Activity_Content_Tablas.class, new Intent());
            clickRow((ListView) tablas.findViewById(R.id.ListView_tablas_home), "Terceros");
            assertTrue(usuario, dialogText().contains("No posee los permisos para este modulo"));
            assertNull(usuario, shadowOf(tablas).getNextStartedActivity());
            // Dismissing matters: otherwise the next user's dialog() could return this dialog
            // while it is still showing.
            dialog().dismiss();
        }
    }

    /**
     * The article screen must already have started the product filter. The search must give at
     * least one row, and then the first row containing the text is tapped and returned.
     */
    private static void elegirArticulo(Activity_Articulo articulo, String texto) {
        Activity_Filtro_Producto_Pedido filtro = next(articulo, Activity_Filtro_Producto_Pedido.class);
        ListView lista = filtro.findViewById(R.id.listView_productos_pedido);
        type(filtro, R.id.editText_articulo_pedido, texto);
        clickText(filtro, "Buscar");
        waitUntil("articles", () -> rows(lista).size() > 0);
        clickRow(lista, texto);
        returnResult(articulo, filtro);
    }

    /**
     * The city spinner gets its adapter only once the form's data has loaded. Waiting for it
     * ensures elegir has entries to choose from.
     */
    private static Activity_Nuevo_Tercero abrirNuevoTercero(Activity_Content_Tablas tablas) {
        clickRow((ListView) tablas.findViewById(R.id.ListView_tablas_home), "Terceros");
        Activity_Nuevo_Tercero nuevo = next(tablas, Activity_Nuevo_Tercero.class);
        waitUntil("the client form", () -> nuevo.findViewById(R.id.spinner_ciudad) != null
                && ((Spinner) nuevo.findViewById(R.id.spinner_ciudad)).getAdapter() != null);
        return nuevo;
    }

    /**
     * Idling after setSelection lets the spinner's selection listener run and update the form's
     * tercero object.
     */
    private static void elegir(Activity_Nuevo_Tercero nuevo, int spinner, int posicion) {
        ((Spinner) nuevo.findViewById(spinner)).setSelection(posicion);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

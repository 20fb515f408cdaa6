/*
 * Robolectric tests for the login screen and the home navigation. They cover a successful login
 * that stores the user on the application object, refusals that keep the user on login,
 * remembering company and user, the download link, offline behaviour, and reaching each section
 * from the home list and the bottom bar. loginWith fills the three fields and presses the button,
 * and dialogWith waits for the server's answer. Refusals are checked by asserting that no activity
 * was started.
 */
package com.pelmeria.tomapedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends ScreenTestBase {

    /**
     * Launches a fresh login screen for every call, so earlier typed values or errors do not carry
     * over.
     */
    private static Activity_Login loginWith(String empresa, String usuario, String clave) {
        Activity_Login login = launch(Activity_Login.class, new Intent());
        type(login, R.id.editText_client, empresa);
        type(login, R.id.editText_user, usuario);
        type(login, R.id.editText_pass, clave);
        clickText(login, "Ingresar");
        return login;
    }

    /** Waits until the latest dialog (not the progress bar) shows the text; returns all it shows. */
    static String dialogWith(String expected) {
        // dialogWith waits on the dialog's text, not on its type or on the first dialog shown,
        // because a progress dialog may be the latest one before the answer arrives.
        waitUntil("a dialog with " + expected, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(expected));
        String text = dialogText();
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    /**
     * clearsPassword is true only for cases whose refusal is expected to empty the password field.
     */
    private static void refusedStaysOnLogin(Activity_Login login, String message, boolean clearsPassword) {
        dialogWith(message);
        assertNull(shadowOf(login).getNextStartedActivity());
        if (clearsPassword) {
            assertEquals("", text(login, R.id.editText_pass));
        }
    }

    @Test
    public void logInReachesHomeWithTheSections() {
        Activity_Home home = login(EMPRESA, VENDEDOR, CLAVE);

        // After login the application object holds the user's display name and the company code.
        ApplicationTns app = (ApplicationTns) home.getApplication();
        assertEquals("CARLOS PEREZ", app.getGlbDescripUsuario());
        assertEquals("PELMERIA", app.getGlbCodigoCliente());
        String rows = rows((ListView) home.findViewById(R.id.ListView_home)).toString();
        for (String seccion : new String[]{"Pedidos", "Facturación", "Recibos", "Reportes"}) {
            assertTrue(rows, rows.contains(seccion));
        }
    }

    @Test
    public void refusalsKeepTheUserOnLogin() {
        // Empty company and user get a required-field error on each box before any call is made,
        // and no screen opens.
        Activity_Login login = loginWith("", "", CLAVE);
        assertEquals("Campo requerido", String.valueOf(((EditText) login.findViewById(R.id.editText_client)).getError()));
        assertEquals("Campo requerido", String.valueOf(((EditText) login.findViewById(R.id.editText_user)).getError()));
        assertNull(shadowOf(login).getNextStartedActivity());

        // Wrong password keeps it; a blocked or migrating database clears it; an outdated server
        // reports its version date and keeps it.
        refusedStaysOnLogin(loginWith(EMPRESA, VENDEDOR, "9999"), "Usuario o contraseña incorrectos", false);
        refusedStaysOnLogin(loginWith("BLOQUEADA", VENDEDOR, CLAVE), "Base de datos en actualizacion", true);
        refusedStaysOnLogin(loginWith("MIGRANDO", VENDEDOR, CLAVE), "Base de datos en actualizacion", true);
        refusedStaysOnLogin(loginWith("ANTIGUA", VENDEDOR, CLAVE), "Version del servidor(2019/06/30)", false);
    }

    @Test
    public void remembersCompanyAndUserForTheNextStart() {
        Activity_Login login = launch(Activity_Login.class, new Intent());
        // The company is typed in lower case with a trailing space and is expected back as
        // EMPRESA, so the remembered value is stored trimmed and upper-cased.
        type(login, R.id.editText_client, "pelmeria ");
        type(login, R.id.editText_user, VENDEDOR);
        type(login, R.id.editText_pass, CLAVE);
        clickText(login, "Recordar datos");
        clickText(login, "Ingresar");
        next(login, Activity_Home.class);

        // A new login screen must restore company and user with the checkbox ticked, but never the
        // password.
        Activity_Login again = launch(Activity_Login.class, new Intent());
        assertEquals(EMPRESA, text(again, R.id.editText_client));
        assertEquals(VENDEDOR, text(again, R.id.editText_user));
        assertEquals("", text(again, R.id.editText_pass));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox_remember)).isChecked());
    }

    @Test
    public void downloadOpensTheVendorPage() {
        Activity_Login login = launch(Activity_Login.class, new Intent());
        // The download button starts a view intent for a web page instead of an app screen.
        clickText(login, "Descargar");

        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.vendor.example/actualizacionesPrivado.html#app", intent.getDataString());
    }

    @Test
    public void withoutNetworkLoginSaysSoInsteadOfCalling() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, login shows the connection error toast instead of reaching the
        // server.
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity_Login login = loginWith(EMPRESA, VENDEDOR, CLAVE);

        assertTrue(toast().startsWith(login.getString(R.string.error_conexion)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void homeAndBottomBarReachEachSection() {
        Activity_Home home = login(EMPRESA, VENDEDOR, CLAVE);
        ListView list = home.findViewById(R.id.ListView_home);
        String[] filas = {"Pedidos", "Facturación", "Recibos", "Reportes"};
        // Arrays are aligned by index: home row, bottom-bar button and section class.
        int[] barra = {R.id.pedidos, R.id.facturas, R.id.recibos, R.id.reportes};
        Class<?>[] secciones = {Activity_Content_Pedidos.class, Activity_Content_Facturacion.class,
                Activity_Content_Recibos.class, Activity_Content_Reportes.class};
        for (int i = 0; i < filas.length; i++) {
            clickRow(list, filas[i]);
            // This next consumes the intent from the row click, so the following next reads the
            // one from the bar button.
            next(home, secciones[i].asSubclass(Activity.class));
            home.findViewById(barra[i]).performClick();
            Activity seccion = next(home, secciones[i].asSubclass(Activity.class));
            // Bar navigation carries FLAG_ACTIVITY_CLEAR_TOP, so repeated section switches reuse
            // the back stack rather than piling screens on it.
            assertTrue((seccion.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }

        Activity_Content_Pedidos pedidos = launch(Activity_Content_Pedidos.class, new Intent());
        // From a section, the start button opens home; the toolbar home item finishes the section
        // instead.
        pedidos.findViewById(R.id.inicio).performClick();
        next(pedidos, Activity_Home.class);
        clickMenu(pedidos, android.R.id.home);
        assertTrue(pedidos.isFinishing());
    }
}

/*
 * Robolectric tests of the configuration area, reached by logging in with the "Configuración"
 * option. They drive real screens through ScreenTestBase helpers: they type into fields, click
 * texts and menu items, and follow started activities with next. Assertions are made on view
 * texts, errors, dialogs and whether an activity started or finished. The tests cover three
 * companies: the default company, "MIGRANDO" with preset settings, and "BLOQUEADA" with no free
 * seat. They check adding and editing users, saving the general settings, and the refusals.
 */
package com.pelmeria.tomapedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

public class ConfiguracionTest extends ScreenTestBase {

    /**
     * Fills company, user and the shared CLAVE, then selects "Configuración" before "Ingresar".
     * That order makes the login open the configuration home, which is returned.
     */
    private static Activity_Home_Configuracion configLogin(String empresa, String usuario) {
        Activity_Login login = launch(Activity_Login.class, new Intent());
        type(login, R.id.editText_client, empresa);
        type(login, R.id.editText_user, usuario);
        type(login, R.id.editText_pass, CLAVE);
        clickText(login, "Configuración");
        clickText(login, "Ingresar");
        return next(login, Activity_Home_Configuracion.class);
    }

    /**
     * The list is filled after a load, so the test waits until an adapter is set before reading
     * rows.
     */
    private static Activity_Usuarios loaded(Activity_Usuarios usuarios) {
        waitUntil("the users list", () -> ((ListView) usuarios.findViewById(R.id.listView_usuarios)).getAdapter() != null);
        return usuarios;
    }

    private static List<String> usuariosRows(Activity_Usuarios usuarios) {
        return rows((ListView) usuarios.findViewById(R.id.listView_usuarios));
    }

    /**
     * Returns the first row containing the text. Otherwise it fails with all rows in the message,
     * so a failing test shows what the list held.
     */
    private static int indexOf(List<String> rows, String text) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) return i;
        }
        throw new AssertionError("no row shows " + text + " in " + rows);
    }

    @Test
    public void usersListAddAndEditAUser() {
        Activity_Home_Configuracion home = configLogin(EMPRESA, VENDEDOR);
        clickText(home, "Usuarios");
        Activity_Usuarios usuarios = loaded(next(home, Activity_Usuarios.class));
        assertEquals("Pelmeria SAS", text(usuarios, R.id.textView_empresa));
        assertEquals("8", text(usuarios, R.id.textView_fecha));
        int registrados = Integer.parseInt(text(usuarios, R.id.textView_registrados));
        // Available seats are 8 minus those registered. With 3 registered, "5" is expected.
        assertEquals(String.valueOf(8 - registrados), text(usuarios, R.id.textView_disponible));
        indexOf(usuariosRows(usuarios), "VENDEDOR1");

        usuarios.findViewById(R.id.fab_add_user).performClick();
        Activity_Registrar_Usuario nuevo = next(usuarios, Activity_Registrar_Usuario.class);
        type(nuevo, R.id.editText_nombre_usuario, "cobrador1");
        type(nuevo, R.id.editText_descripcion_usuario, "Cobrador zona norte");
        // Saving with the password empty must mark that field "Campo requerido" and start no
        // activity.
        clickMenu(nuevo, R.id.action_guradar);
        assertEquals("Campo requerido", String.valueOf(((EditText) nuevo.findViewById(R.id.editText_password_usuario)).getError()));
        assertNull(shadowOf(nuevo).getNextStartedActivity());
        type(nuevo, R.id.editText_password_usuario, "4321");
        clickMenu(nuevo, R.id.action_guradar);
        // A valid save finishes the form and returns to a reloaded list.
        usuarios = loaded(next(nuevo, Activity_Usuarios.class));
        assertTrue(nuevo.isFinishing());
        // One more user takes a seat: with 3 registered before, 4 are registered and 4 are
        // available.
        assertEquals(String.valueOf(registrados + 1), text(usuarios, R.id.textView_registrados));
        assertEquals(String.valueOf(7 - registrados), text(usuarios, R.id.textView_disponible));
        List<String> rows = usuariosRows(usuarios);
        // The name typed as "cobrador1" is listed upper-cased.
        assertTrue(rows.get(indexOf(rows, "COBRADOR1")).contains("Cobrador zona norte"));

        contextMenu(usuarios, (ListView) usuarios.findViewById(R.id.listView_usuarios), indexOf(rows, "COBRADOR1"), "Editar");
        Activity_Registrar_Usuario editar = next(usuarios, Activity_Registrar_Usuario.class);
        // The edit form comes prefilled with the stored, upper-cased name.
        assertEquals("COBRADOR1", text(editar, R.id.editText_nombre_usuario));
        type(editar, R.id.editText_descripcion_usuario, "Cobrador zona sur");
        // Tapping "Supervisor" sets the role, so the row's role line changes from "Vendedor" to
        // "Supervisor".
        clickText(editar, "Supervisor");
        clickMenu(editar, R.id.action_guradar);
        usuarios = loaded(next(editar, Activity_Usuarios.class));
        rows = usuariosRows(usuarios);
        assertTrue(rows.toString(), rows.get(indexOf(rows, "COBRADOR1")).contains("Cobrador zona sur\nSupervisor"));
        // Editing an existing user takes no new seat.
        assertEquals(String.valueOf(registrados + 1), text(usuarios, R.id.textView_registrados));

        // The password given on adding is kept by the edit that left it empty.
        login(EMPRESA, "COBRADOR1", "4321");
    }

    @Test
    public void generalConfigurationIsSaved() {
        // This company comes with an IP and a configuration password already set, and the form
        // shows them.
        Activity_Home_Configuracion home = configLogin("MIGRANDO", VENDEDOR);
        assertEquals("Migrando SAS", text(home, R.id.textView_empresa));
        assertEquals("192.0.2.12", text(home, R.id.editText_ip));
        assertEquals("CONFIG", text(home, R.id.editText_password_config));

        type(home, R.id.editText_ip, "192.0.2.99");
        // An empty configuration password must be refused with "Campo requerido" before the form
        // is saved again.
        type(home, R.id.editText_password_config, "");
        clickMenu(home, R.id.action_guradar);
        assertEquals("Campo requerido", String.valueOf(((EditText) home.findViewById(R.id.editText_password_config)).getError()));
        type(home, R.id.editText_password_config, "NUEVA");
        clickMenu(home, R.id.action_guradar);
        LoginTest.dialogWith("Configuración guardada");

        // A fresh login must show the saved values, which proves they were stored and not only
        // kept on screen.
        Activity_Home_Configuracion again = configLogin("MIGRANDO", VENDEDOR);
        assertEquals("192.0.2.99", text(again, R.id.editText_ip));
        assertEquals("NUEVA", text(again, R.id.editText_password_config));
    }

    @Test
    public void noSeatLeftAndDemoAreRefused() {
        // With no seat available, tapping add shows a dialog and starts no form.
        Activity_Home_Configuracion home = configLogin("BLOQUEADA", VENDEDOR);
        clickText(home, "Usuarios");
        Activity_Usuarios usuarios = loaded(next(home, Activity_Usuarios.class));
        assertEquals("0", text(usuarios, R.id.textView_disponible));
        usuarios.findViewById(R.id.fab_add_user).performClick();
        LoginTest.dialogWith("No posee usuarios disponibles");
        assertNull(shadowOf(usuarios).getNextStartedActivity());

        // Reactivating an inactive user would take a seat: the service refuses it.
        contextMenu(usuarios, (ListView) usuarios.findViewById(R.id.listView_usuarios), indexOf(usuariosRows(usuarios), "VENDEDOR2"), "Editar");
        Activity_Registrar_Usuario editar = next(usuarios, Activity_Registrar_Usuario.class);
        // Toggling "Inactivo" here turns the inactive VENDEDOR2 active. The refusal keeps the form
        // open.
        clickText(editar, "Inactivo");
        clickMenu(editar, R.id.action_guradar);
        LoginTest.dialogWith("No posee usuarios disponibles");
        assertFalse(editar.isFinishing());

        Activity_Home_Configuracion demo = configLogin(EMPRESA, "DEMO1");
        type(demo, R.id.editText_ip, "192.0.2.66");
        clickMenu(demo, R.id.action_guradar);
        LoginTest.dialogWith("No posee los permisos para este modulo");
        assertEquals("192.0.2.10", text(configLogin(EMPRESA, VENDEDOR), R.id.editText_ip));
    }
}

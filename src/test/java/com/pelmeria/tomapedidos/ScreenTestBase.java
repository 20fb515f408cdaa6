package com.pelmeria.tomapedidos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app's screens as a user would, against the stand-in services that
 * StubServicesListener starts: the background calls are real, so the helpers wait for them while
 * running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected static final String EMPRESA = "PELMERIA";
    protected static final String VENDEDOR = "VENDEDOR1";
    protected static final String CLAVE = "1234";

    /** Runs the main looper until the condition holds (the stand-in answers within seconds). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen that the given one starts next and opens it as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitUntil("a screen started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("Expected " + expected.getSimpleName() + " but " + intent.getComponent().getClassName() + " was started");
        }
        return launch(expected, intent);
    }

    /** Turns the device: the screen saves its state and a new one starts from it, as Android does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T rotate(T screen) {
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(screen, state);
        return Robolectric.buildActivity((Class<T>) screen.getClass(), screen.getIntent()).setup(state).get();
    }

    /** Hands the result that a picker screen set back to the screen that started it. */
    protected static void returnResult(Activity parent, Activity picker) {
        assertTrue("the picker finished", picker.isFinishing());
        shadowOf(parent).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the login screen and returns the home screen. */
    protected static Activity_Home login(String empresa, String usuario, String clave) {
        Activity_Login login = launch(Activity_Login.class, new Intent());
        type(login, R.id.editText_client, empresa);
        type(login, R.id.editText_user, usuario);
        type(login, R.id.editText_pass, clave);
        clickText(login, "Ingresar");
        return next(login, Activity_Home.class);
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the shown view whose text is exactly the given one. */
    protected static void clickText(Activity screen, String text) {
        View view = findByText(screen.getWindow().getDecorView(), text);
        assertNotNull("no view shows \"" + text + "\"", view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findByText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text the screen shows, one per line (hidden views left out). */
    protected static String screenText(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The texts of each row of a list, as its adapter draws them. */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(screenText(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** Taps the first row of the list that shows the given text. */
    protected static void clickRow(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row shows \"" + text + "\" in " + rows);
    }

    /**
     * Long-presses a row: returns the titles of the context menu that the screen builds, and when
     * the given title is among them, chooses it.
     */
    protected static List<String> contextMenu(Activity screen, ListView list, int position, String choose) {
        List<String> titles = new ArrayList<>();
        View row = list.getAdapter().getView(position, null, list);
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, position);
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[]{ContextMenu.class}, (proxy, method, args) -> {
                    if (method.getName().equals("add")) {
                        titles.add(String.valueOf(args[args.length - 1]));
                        return new RoboMenuItem();
                    }
                    return null;
                });
        screen.onCreateContextMenu(menu, list, info);
        if (titles.contains(choose)) {
            MenuItem item = new RoboMenuItem(titles.indexOf(choose)) {
                @Override
                public ContextMenu.ContextMenuInfo getMenuInfo() {
                    return info;
                }
            };
            screen.onContextItemSelected(item);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return titles;
    }

    protected static void clickMenu(Activity screen, int itemId) {
        assertTrue("menu item not offered", shadowOf(screen).clickMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, waiting until one is shown. */
    protected static String toast() {
        waitUntil("a toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Everything the latest dialog shows (title, message, buttons). */
    protected static String dialogText() {
        return screenText(dialog().getWindow().getDecorView());
    }

    /**
     * Pairs an allowed Bluetooth printer and collects what is written to its socket, as the
     * printer would receive it.
     */
    protected static ByteArrayOutputStream pairPrinter() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("MTP-II");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int n; (n = sink.read(buffer)) > 0; ) {
                    synchronized (printed) {
                        printed.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
                // the socket closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        return printed;
    }

    /** Connects and prints from the print dialog once it shows, and returns what the printer got. */
    protected static String print(ByteArrayOutputStream printed, String expected) {
        waitUntil("the print dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(com.pelmeria.cloud.R.id.button1) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.pelmeria.cloud.R.id.button1).performClick();
        dialog.findViewById(com.pelmeria.cloud.R.id.button2).performClick();
        waitUntil("the printer to receive " + expected, () -> printedText(printed).contains(expected));
        return printedText(printed);
    }

    private static String printedText(ByteArrayOutputStream printed) {
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }
}

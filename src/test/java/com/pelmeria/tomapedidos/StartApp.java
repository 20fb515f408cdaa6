/*
 * Starts the splash screen the way the launcher would, then builds the login screen from the exact
 * intent the splash started. It prints the application class, the screen name and every visible
 * view of the login screen. Unlike ScreenTestBase, it makes no assertions.
 */
package com.pelmeria.tomapedidos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric as the launcher does (README): Robolectric creates ApplicationTns
 * from the manifest, the splash hands over to the login screen, and the login screen is printed.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        Activity_SplashScreen splash = Robolectric.buildActivity(Activity_SplashScreen.class, new Intent()).setup().get();
        // Unlike waitUntil, this loop never idles the main looper and has no time limit, so it
        // ends only once the splash has started a screen.
        while (shadowOf(splash).peekNextStartedActivity() == null) {
            Thread.sleep(100);
        }
        Intent intent = shadowOf(splash).getNextStartedActivity();
        Activity_Login login = Robolectric.buildActivity(Activity_Login.class, intent).setup().get();
        // Runs any work the login screen posted while being set up, so the dump shows the screen
        // as it settles.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Application: " + login.getApplication().getClass().getName());
        System.out.println("Screen: " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView());
    }

    /**
     * Walks the visible view tree depth-first and prints one line per field, checkbox, button or
     * non-empty label, skipping a hidden view together with all its children. The order of the
     * type checks matters: CheckBox is a kind of Button, and EditText and Button are kinds of
     * TextView. An empty EditText still prints, but an empty plain label does not.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id gets an empty name, because the resource lookup needs a real id.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        if (view instanceof EditText) {
            System.out.println("  field " + id + ": \"" + ((EditText) view).getText() + "\"");
        } else if (view instanceof CheckBox) {
            System.out.println("  [" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText());
        } else if (view instanceof Button) {
            System.out.println("  button: " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

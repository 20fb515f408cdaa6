/*
 * Checks the two ways the splash can end: it hands over to the login screen carrying its version
 * label, or it is paused first and then starts no screen at all.
 */
package com.pelmeria.tomapedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends ScreenTestBase {

    @Test
    public void splashHandsOverToLoginWithItsVersionLabel() {
        Activity_SplashScreen splash = launch(Activity_SplashScreen.class, new Intent());

        Activity_Login login = next(splash, Activity_Login.class);

        assertEquals("V.1.0 2020/12/29", text(login, R.id.textView_version));
        assertTrue(screenText(login.getWindow().getDecorView()).contains("Ingresar"));
    }

    @Test
    public void leavingTheSplashBeforeItEndsOpensNoLogin() throws InterruptedException {
        ActivityController<Activity_SplashScreen> splash = Robolectric.buildActivity(Activity_SplashScreen.class).setup();
        splash.pause();

        // Real time passes first, and only then does the idle run whatever was posted. The null
        // check therefore fails if the paused splash still starts a screen.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}

package com.pelmeria.tomapedidos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends ScreenTestBase {

    @Test
    public void splashHandsOverToLoginWithItsVersionLabel() {
        Activity_SplashScreen splash = launch(Activity_SplashScreen.class, new Intent());

        Activity_Login login = next(splash, Activity_Login.class);

        assertEquals("V.1.0 2020/12/29", text(login, R.id.textView_version));
        assertTrue(screenText(login.getWindow().getDecorView()).contains("Ingresar"));
    }
}

package com.pelmeria.tomapedidos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Activity_SplashScreen extends Activity {

    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_splash_screen);

        // The login screen opens after a 2000 ms pause on a background thread. It sits in finally,
        // so it still opens if the sleep is interrupted, unless the user left the splash first.
        Thread timerThread = new Thread() {
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (!isFinishing()) {
                        Intent intent = new Intent(Activity_SplashScreen.this, Activity_Login.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            }
        };
        timerThread.start();
    }

    /**
     * Finishing here keeps the splash screen out of the back stack, so Back from login never
     * returns to it.
     */
    protected void onPause() {
        super.onPause();
        finish();
    }
}

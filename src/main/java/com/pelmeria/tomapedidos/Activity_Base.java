package com.pelmeria.tomapedidos;

import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import util.ConnectivityReceiver;

/**
 * Base of the app's screens. While a screen is in front it is the connectivity listener, and its
 * background calls ask checkConnection before they reach the server.
 */
public abstract class Activity_Base extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    @Override
    protected void onResume() {
        super.onResume();
        ((ApplicationTns) getApplication()).setConnectivityListener(this);
    }

    /**
     * Answers whether the network is up. With show false it touches no view, so the background
     * tasks call it; with show true a lost connection is told on the given view.
     */
    public boolean checkConnection(View view, boolean show) {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (show && !isConnected) {
            Snackbar.make(view, R.string.no_conexion_servidor, Snackbar.LENGTH_LONG).show();
        }
        return isConnected;
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        checkConnection(findViewById(android.R.id.content), true);
    }
}

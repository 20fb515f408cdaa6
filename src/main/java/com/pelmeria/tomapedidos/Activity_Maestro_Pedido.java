/*
 * Shows one order header read-only: it takes a serialized Kardex from the launching intent's
 * extras under "pedido" and copies its date, payment, delivery, invoiced and pending-balance
 * fields into the layout. Rows are hidden by the session's apartado flag and by an empty payment
 * term, and the action bar's clear icon leaves the screen.
 */
package com.pelmeria.tomapedidos;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import model.Kardex;

public class Activity_Maestro_Pedido extends Activity_Base {

    private Kardex pedido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maestro_pedido);
        // Replaces the up arrow with a clear icon; its tap arrives as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle b = getIntent().getExtras();
        // The launching intent has to carry extras holding a Kardex under the key pedido.
        pedido = (Kardex) b.getSerializable("pedido");
        iniComponentes();
    }

    private void iniComponentes() {
        LinearLayout linearLayoutPlazo = (LinearLayout) findViewById(R.id.linearLayout4);
        LinearLayout linearLayoutVencimiento = (LinearLayout) findViewById(R.id.linearLayout5);
        FrameLayout linearLayoutApartado = (FrameLayout) findViewById(R.id.linearLayout6);

        // The apartado flag comes from APARTADO in the client login response; when it is off, the
        // whole apartado frame is hidden.
        if (!((ApplicationTns) getApplication()).getGlbApartado())
            linearLayoutApartado.setVisibility(View.GONE);

        //-----Cabecera----------------------------------------------
        EditText fecha = (EditText) findViewById(R.id.editText_fecha);
        EditText formaPago = (EditText) findViewById(R.id.editText_forma_pago);
        EditText fechaEntrega = (EditText) findViewById(R.id.editText_fecha_entrega);
        EditText plazoDias = (EditText) findViewById(R.id.editText_plazo_dias);
        EditText fechaVencimiento = (EditText) findViewById(R.id.editText_fecha_vencimiento);
        CheckBox apartado = (CheckBox) findViewById(R.id.checkBox_apartado);
        EditText facturado = (EditText) findViewById(R.id.editText_facturado);
        EditText saldo = (EditText) findViewById(R.id.editText_saldo);

        fecha.setText(pedido.Fecha);
        formaPago.setText(pedido.FormaPago);
        fechaEntrega.setText(pedido.FechaEntrega);

        facturado.setText(pedido.Facturado);
        saldo.setText(pedido.SaldoSinFacturar);

        // An empty PlazoDias hides both the term and the due-date rows, so FechaVence is shown
        // only together with a term.
        if (!pedido.PlazoDias.isEmpty()) {
            plazoDias.setText(pedido.PlazoDias);
            fechaVencimiento.setText(pedido.FechaVence);
        } else {
            linearLayoutPlazo.setVisibility(View.GONE);
            linearLayoutVencimiento.setVisibility(View.GONE);
        }

        // Apartado is a text flag; only exactly S checks the box, and any other value leaves it
        // unchecked.
        if (pedido.Apartado.equals("S")) {
            apartado.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Treats the clear icon as Back and then finishes the activity.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

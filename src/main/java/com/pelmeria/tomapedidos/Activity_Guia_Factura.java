/*
 * Shows the shipping guide of an invoice: the Kardex passed as the factura extra fills four text
 * fields with its posting date, guide date, guide number and carrier. Nothing is written back, and
 * closing only finishes the screen.
 */
package com.pelmeria.tomapedidos;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import model.Kardex;

@SuppressWarnings("NullableProblems")
public class Activity_Guia_Factura extends Activity_Base {
    private Kardex factura;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guia_factura);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        factura = (Kardex) getIntent().getExtras().getSerializable("factura");
        iniComponentes();
    }

    /**
     * Values are copied into the fields once; this class never reads any edits made to them.
     */
    private void iniComponentes() {
        EditText fechaAsentado = (EditText) findViewById(R.id.editText_fecha_asentado);
        EditText fecha = (EditText) findViewById(R.id.editText_fecha_guia);
        EditText guia = (EditText) findViewById(R.id.editText_numero_guia);
        EditText transportadora = (EditText) findViewById(R.id.editText_transportadora);
        fechaAsentado.setText(factura.FecAsentado);
        fecha.setText(factura.FecGuia);
        guia.setText(factura.Guia);
        transportadora.setText(factura.EntTransPor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Edits an order filter: it receives a Filtros object under "filtro", shows its customer name and
 * date in two text fields, and on the filter action writes the edited values back into that object
 * and returns it with RESULT_OK. The date picker and the two clear handlers change the fields
 * before that.
 */
package com.pelmeria.tomapedidos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import model.Filtros;

import util.Helper;

public class Activity_Filtro_Pedidos extends Activity_Base {

    private Context context;
    private EditText fecha;
    private EditText nomCliente;
    /**
     * This instance is replaced in onCreate by the deserialized extra, so callers must pass
     * "filtro".
     */
    private Filtros filtro = new Filtros();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtro_pedidos);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        filtro = (Filtros) getIntent().getExtras().getSerializable("filtro");
        iniComponentes();
    }

    private void iniComponentes() {
        nomCliente = (EditText) findViewById(R.id.editText_tercero);
        nomCliente.setText(filtro.nombreTercero);

        fecha = (EditText) findViewById(R.id.editText_fecha_pedido);
        fecha.setText(filtro.fecha);
    }


    /***************************************************
     *                   BOTTOM MENU                   *
     ***************************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the action_filtrar item handled below.
        getMenuInflater().inflate(R.menu.botton_filtrar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Leaving by up/close sets no result, so the caller keeps its previous filter.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;

            case R.id.action_filtrar:
                filtro.fecha  = fecha.getText().toString();
                // The customer name is upper-cased before it is returned; the date text is
                // returned as typed.
                filtro.nombreTercero = nomCliente.getText().toString().toUpperCase();

                /** Obtiene el intent que activo esta actividad, y le agrega los datos que se tienen **/
                Intent intent = getIntent();
                // Writes the edited filter back into the launching intent, replacing the incoming
                // "filtro" extra.
                intent.putExtra("filtro", filtro);

                setResult(RESULT_OK, intent);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }


    /***************************************************
     *                       EVENTOS                   *
     ***************************************************/

    public void showDatePickerDialog(View v) {
        // Hands the date field and context to Helper.showDatePickerDialog.
        Helper.showDatePickerDialog(context, fecha);
    }



    public void removeTercero(View v) {
        // Clears both the field and the filter, so the name is empty even if the user cancels
        // afterwards.
        nomCliente.setText("");
        filtro.nombreTercero   = "";
    }

    public void removeFecha(View v) {
        // The field is cleared only when it has text; the filter's date is always reset.
        if(!fecha.getText().toString().isEmpty()) fecha.setText("");
        filtro.fecha = "";
    }
}

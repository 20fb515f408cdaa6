package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.util.Date;

import model.EncabezadoImpresion;
import model.RecaudoDia;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.Helper;
import util.Impresora;
import util.Routes;

/**
 * Collections (cash receipts) between two dates: number of receipts and amount collected, printable
 * as "RD". Built like Activity_Ventas_Dia.
 */
public class Activity_Recaudo_Dia extends Activity_Base {

    private EditText fechaIni, fechaFin, cantidad, monto;
    private Context context;
    private String resultSOA;
    private ProgressDialog progressBar;
    /** Filled on each successful load and read by the print action. */
    public RecaudoDia recaudo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recaudo_dia);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        iniComponentes();
    }

    private void iniComponentes() {
        fechaIni = findViewById(R.id.editText_fecha_ini);
        fechaIni.setText(Helper.formatFecha(new Date()));
        fechaFin = findViewById(R.id.editText_fecha_fin);
        fechaFin.setText(Helper.formatFecha(new Date()));
        cantidad = findViewById(R.id.editText_cantidad);
        monto = findViewById(R.id.editText_monto);
        recaudo = new RecaudoDia();
        progressBar = Helper.createProgressBar(context);
        getTotalRecaudosDia();
    }

    public void showDatePickerDialog1(View v) {
        Helper.showDatePickerDialog(context, fechaIni);
    }

    public void showDatePickerDialog2(View v) {
        Helper.showDatePickerDialog(context, fechaFin);
    }

    public void removeFecha1(View v) {
        fechaIni.setText("");
    }

    public void removeFecha2(View v) {
        fechaFin.setText("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.botton_filtrar_imp, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            case R.id.action_filtrar:
                getTotalRecaudosDia();
                return true;
            case R.id.action_imprimir:
                showImprimirRecaudo();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Prints the last successful load.
    private void showImprimirRecaudo() {
        EncabezadoImpresion encabezado = new EncabezadoImpresion();
        encabezado.encab1 = ((ApplicationTns) getApplication()).getGlbClientName();
        new Impresora().showDialogImprimir(context, recaudo, null, encabezado, "RD");
    }

    public void getTotalRecaudosDia() {
        progressBar.show();
        new AsyncCallWS().execute();
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            if (!checkConnection(findViewById(android.R.id.content), false)) {
                return false;
            }
            return getTotalRecaudosDiaSOA();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.dismiss();
            if (result) {
                try {
                    JSONObject json = new JSONObject(resultSOA);
                    if (json.getBoolean("success")) {
                        JSONObject jSonObject = json.optJSONArray("response").getJSONObject(0);
                        recaudo.fecDesde = fechaIni.getText().toString();
                        recaudo.fecHasta = fechaFin.getText().toString();
                        recaudo.cantidad = jSonObject.optString("vTotalRecibos").trim();
                        recaudo.monto = jSonObject.optString("vCantDetal").trim();
                        cantidad.setText(recaudo.cantidad);
                        monto.setText("$" + recaudo.monto);
                    } else {
                        Helper.sweetAlertError(context, json.getString("response"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
            }
        }
    }

    private Boolean getTotalRecaudosDiaSOA() {
        ApplicationTns app = (ApplicationTns) getApplication();
        SoapObject request = new SoapObject("http://orders.example/", "TotalRecaudosDia");
        request.addProperty("User", app.getGlbUsuario());
        request.addProperty("Supervisor", app.getGlbUserSuper());
        request.addProperty("FechaDesde", fechaIni.getText().toString());
        request.addProperty("FechaHasta", fechaFin.getText().toString());
        request.addProperty("Cliente", app.getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE transport = Helper.getHttpTransportSE(app.getGlbFullUrlCloud());
        try {
            transport.call(Routes.SOAP_ACTION_TOTAL_RECAUDOS_DIA, envelope);
            resultSOA = ((SoapPrimitive) envelope.getResponse()).toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }
}

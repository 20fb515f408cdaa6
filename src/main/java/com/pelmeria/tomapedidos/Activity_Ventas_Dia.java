/*
 * Shows the count and amount of invoices for a date range, with a filter action to rerun the query
 * and a print action. Both dates default to today and can be picked or cleared. Each run checks
 * the connection and calls TotalFcturasVentaDia with the user, supervisor flag, both dates as
 * typed and the client code. The JSON reply fills recaudo, which the print action hands to
 * Impresora. Transport errors keep their message in errorResult for the failure toast.
 */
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.Helper;
import util.Impresora;

public class Activity_Ventas_Dia extends Activity_Base {

    private EditText fechaIni,fechaFin,cantidad,monto;
    private Context context;
    private String resultSOA;
    private ProgressDialog progressBar;
    /**
     * Holds the dates and totals of the last successful query and is what gets printed; before any
     * success it holds a freshly constructed RecaudoDia.
     */
    public  RecaudoDia recaudo;
    /**
     * Set from the exception message when the SOAP call fails, and appended to the no-connection
     * toast.
     */
    private String errorResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ventas_dia);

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
        // One dialog is created here and reused: getTotalVentasDia shows it and onPostExecute
        // dismisses it on every run.
        progressBar = Helper.createProgressBar(context);

        getTotalVentasDia();
    }

    public void showDatePickerDialog1(View v) {
        Helper.showDatePickerDialog(context, fechaIni);
    }

    public void showDatePickerDialog2(View v) {
        Helper.showDatePickerDialog(context, fechaFin);
    }

    /**
     * A cleared field is sent as an empty FechaDesde on the next filter run.
     */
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

        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            case R.id.action_filtrar:
                getTotalVentasDia();
                return true;
            case R.id.action_imprimir:
                showImprimirRecaudo();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showImprimirRecaudo() {
        EncabezadoImpresion encabezado = new EncabezadoImpresion();
        encabezado.encab1 = ((ApplicationTns) getApplication()).getGlbClientName();
        Impresora impresora = new Impresora();
        // The header carries only the client name; "VD" is passed through to Impresora along with
        // recaudo.
        impresora.showDialogImprimir(context, recaudo,null, encabezado,"VD");
    }

    public void getTotalVentasDia() {
        // Every filter tap starts a new task, which dismisses the same shared dialog.
        progressBar.show();
        new AsyncCallWS().execute();
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {

            @Override
            protected Boolean doInBackground(String... params) {
                if (!checkConnection(findViewById(android.R.id.content), false)) {
                    return false;
                }else {
                    return getTotalFacturasVentasDiaSOA();
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                progressBar.dismiss();
                if (result) {
                    try {
                        JSONObject json = new JSONObject(resultSOA);
                        Boolean success = json.getBoolean("success");
                        if (success) {
                            JSONArray jSonArray = json.optJSONArray("response");
                            JSONObject jSonObject = jSonArray.getJSONObject(0);

                            // The dates are copied from the fields when the reply arrives, so the
                            // printout shows the range alongside the totals.
                            recaudo.fecDesde = fechaIni.getText().toString();
                            recaudo.fecHasta = fechaFin.getText().toString();
                            // For a first element {"vTotalFacturas":" 8 ","vCantDetal":"120.50"},
                            // cantidad shows "8" and monto shows "$120.50".
                            recaudo.cantidad = jSonObject.optString("vTotalFacturas").trim();
                            recaudo.monto = jSonObject.optString("vCantDetal").trim();
                            cantidad.setText(recaudo.cantidad);
                            monto.setText("$"+recaudo.monto);

                        } else {
                            String response = json.getString("response");
                            Helper.sweetAlertError(context, response);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // errorResult adds the exception text; on a failed connection check it holds
                    // whatever the last failed call left, initially "".
                    Toast.makeText(context, getString(R.string.no_conexion_servidor)+errorResult, Toast.LENGTH_LONG).show();
                }
            }
        }

        private Boolean getTotalFacturasVentasDiaSOA() {

            String USER = ((ApplicationTns) getApplication()).getGlbUsuario();
            Boolean SUPERVISOR = ((ApplicationTns) getApplication()).getGlbUserSuper();

            SoapObject request = new SoapObject("http://orders.vendor.example/", "TotalFcturasVentaDia");
            request.addProperty("User", USER);
            request.addProperty("Supervisor", SUPERVISOR);
            // Both dates go as the text in the fields, in whatever format Helper.formatFecha or
            // the date picker wrote, or empty if cleared.
            request.addProperty("FechaDesde", fechaIni.getText().toString());
            request.addProperty("FechaHasta", fechaFin.getText().toString());
            request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());

            SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
            HttpTransportSE androidHttpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());

            try {
                androidHttpTransport.call("http://orders.vendor.example/TotalFcturasVentaDia", envelope);
                SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
                resultSOA = response.toString();
                return true;
            } catch (IOException e) {
                // The message is kept instead of printed, so the failure toast can show why the
                // call failed.
                errorResult = e.getMessage();
            } catch (XmlPullParserException e) {
                errorResult = e.getMessage();
            }
            return false;
        }


}

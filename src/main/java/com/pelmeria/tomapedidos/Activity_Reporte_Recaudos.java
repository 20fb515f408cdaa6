/*
 * Shows the report titled "Informe de recaudos" for the intent's key as an HTML table in a
 * WebView. onCreate sets up the views and runs the first request with empty filters. The floating
 * button opens a filter screen, and its result replaces the filters and runs the request again.
 * Each run shows a progress dialog, makes the SOAP call on an AsyncTask background thread that
 * stores the raw reply in resultSOA, then dismisses the dialog and parses that reply on the UI
 * thread. Failures appear only as toasts or stack traces, and the previous table stays on screen.
 */
package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Date;

import model.FiltrosReporte;
import model.FiltrosReporteConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.Constants;
import util.Helper;

public class Activity_Reporte_Recaudos extends Activity_Base {

    private Context context;
    private WebView webView;
    private ProgressDialog progressBar;
    /**
     * Value of the intent extra "key". It is used in the title, the SOAP "Key" property and the
     * filter screen's intent.
     */
    private String key;
    private TextView titulo;
    private TextView fecha;
    /**
     * Holds the "response" array of the last successful reply. Only its first element is read.
     */
    private JSONArray jsonArray;
    /**
     * Raw reply written by the background call and parsed later in onPostExecute on the UI thread.
     */
    private  String resultSOA;
    /**
     * Starts empty and is replaced by each accepted result of the filter screen. Its fields become
     * SOAP properties.
     */
    private FiltrosReporte filtro;
    /**
     * Passed to and received back from the filter screen, but not read otherwise in this class.
     */
    private FiltrosReporteConfig filtroC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_recaudos);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws.
        key = getIntent().getExtras().getString("key");
        progressBar= Helper.createProgressBar(context);

        iniComponentes();

        runThread();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled filter screen keeps the current filters and table, and nothing is reloaded.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(context, R.string.accion_cancelada, Toast.LENGTH_LONG).show();
            return;
        }

        // Any other result code counts as accepted and must carry both extras. requestCode is not
        // checked because this class starts only request 1.
        filtro = (FiltrosReporte) data.getExtras().getSerializable("filtro");
        filtroC = (FiltrosReporteConfig) data.getExtras().getSerializable("filtroC");

        runThread();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Returning true marks the Up press as handled so the superclass does not also
                // process it.
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void iniComponentes() {
        progressBar = Helper.createProgressBar(context);
        filtro = new FiltrosReporte();
        filtroC = new FiltrosReporteConfig();
        titulo = (TextView) findViewById(R.id.textView_titulo);
        titulo.setText("Informe de recaudos por "+ key);
        fecha = (TextView) findViewById(R.id.textView_fecha);
        fecha.setText(Helper.formatFecha(new Date()));
        webView = (WebView) findViewById(R.id.web_view);
        // Scale 1 together with wide viewport and overview mode starts the page zoomed out to its
        // full width, so wide tables fit the screen.
        webView.setInitialScale(1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        FloatingActionButton fabFilter = (FloatingActionButton) findViewById(R.id.fab_filter_recaudos);
        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current filters are sent so the filter screen can start from them. Its
                // answer arrives in onActivityResult.
                Intent intent = new Intent(context, Activity_Filtro_Reporte_Recaudos.class);
                intent.putExtra("filtro", filtro);
                intent.putExtra("filtroC", filtroC);
                intent.putExtra("key", key);
                startActivityForResult(intent, 1);
            }
        });
    }

    public void runThread()
    {
        // The dialog is shown here and closed only in onPostExecute, which runs once each task
        // ends.
        progressBar.show();
        new AsyncCallWS().execute();
    }

    /**
     * Builds a ReporteRecaudos request from the logged-in user, the supervisor flag, the client
     * code and the current filters, then sends it to the cloud URL held by ApplicationTns. It
     * returns true after storing the reply in resultSOA. An IOException or XmlPullParserException
     * returns false and leaves resultSOA unchanged.
     */
    private Boolean getReportRecaudoSOA() {

        String user = ((ApplicationTns)getApplication()).getGlbUsuario();
        Boolean userSuper = ((ApplicationTns)getApplication()).getGlbUserSuper();

        SoapObject soapObject = new SoapObject("http://tomapedidos.tns.net.co/", "ReporteRecaudos");

        soapObject.addProperty("User", user);
        soapObject.addProperty("Key", key);
        soapObject.addProperty("ConceptoId", filtro.conceptoId);
        soapObject.addProperty("VendedorNit", filtro.vendedorNit);
        soapObject.addProperty("CodPrefijo", filtro.prefijoCod);
        soapObject.addProperty("FechaDesde", filtro.fechaDesde);
        soapObject.addProperty("FechaHasta", filtro.fechaHasta);
        soapObject.addProperty("Supervisor", userSuper);
        soapObject.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());

        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(soapObject);
        HttpTransportSE androidHttpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());

        try {
            androidHttpTransport.call("http://tomapedidos.tns.net.co/ReporteRecaudos", envelope);

            // The reply is read as one primitive value holding JSON text, not as a structured SOAP
            // object.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            resultSOA = response.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Parses resultSOA, for example {"success":true,"response":[{"TABLA":"<table>..</table>"}]}.
     * When success is true, the first entry's TABLA is placed between the two page fragments from
     * Constants. When success is false, "response" is a plain message string shown as a toast.
     */
    private void getReportRecaudoPost(Boolean result) {
        if(result)
        {
            try {
                JSONObject  jsonObject = new JSONObject(resultSOA);
                Boolean success = jsonObject.getBoolean("success");
                if(success) {
                    jsonArray = jsonObject.optJSONArray("response");
                    JSONObject response = jsonArray.getJSONObject(0);
                    // Wrap the returned table in a page with a client-side paginator
                    webView.loadDataWithBaseURL(null,
                            Constants.TABLE_REPORTES_INI
                            + response.optString("TABLA")
                            + Constants.TABLE_REPORTES_FIN,
                            "text/html","utf-8",null);
                }
                else
                {
                    String mensaje= jsonObject.getString("response");
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, so the user sees no message and the old table
                // remains.
                e.printStackTrace();
            }
        }
        else
        {
            // A false result means either the connection check or the SOAP call failed, and both
            // cases show this one message.
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }

    }

    /**************
     * Inner Class
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            if (!checkConnection(findViewById(android.R.id.content), false)){
                return false;
            }

            return getReportRecaudoSOA();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed before parsing, so it closes whatever the parse outcome is.
            progressBar.dismiss();
            getReportRecaudoPost(result);
        }
    }
}

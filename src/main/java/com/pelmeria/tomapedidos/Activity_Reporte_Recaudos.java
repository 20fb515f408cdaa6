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

import util.Helper;

public class Activity_Reporte_Recaudos extends Activity_Base {

    private Context context;
    private WebView webView;
    private ProgressDialog progressBar;
    private String key;
    private TextView titulo;
    private TextView fecha;
    private JSONArray jsonArray;
    private  String resultSOA;
    private FiltrosReporte filtro;
    private FiltrosReporteConfig filtroC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_recaudos);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        key = getIntent().getExtras().getString("key");
        progressBar= Helper.createProgressBar(context);

        iniComponentes();

        runThread();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 0) {
            Toast.makeText(context, R.string.accion_cancelada, Toast.LENGTH_LONG).show();
            return;
        }

        filtro = (FiltrosReporte) data.getExtras().getSerializable("filtro");
        filtroC = (FiltrosReporteConfig) data.getExtras().getSerializable("filtroC");

        runThread();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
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
        webView.setInitialScale(1);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        FloatingActionButton fabFilter = (FloatingActionButton) findViewById(R.id.fab_filter_recaudos);
        fabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        progressBar.show();
        new AsyncCallWS().execute();
    }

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

    private void getReportRecaudoPost(Boolean result) {
        if(result)
        {
            try {
                JSONObject  jsonObject = new JSONObject(resultSOA);
                Boolean result_ = jsonObject.getBoolean("success");
                if(result_) {
                    jsonArray = jsonObject.optJSONArray("response");
                    JSONObject response = jsonArray.getJSONObject(0);
                    // Wrap the returned table in a page with a client-side paginator
                    webView.loadDataWithBaseURL(null,
                            "<!DOCTYPE html>\n<html>\n<head>\n<meta name='viewport' content='width=device-width, initial-scale=1'>\n\n<style>\n.pag_btn {\n    border: solid 1px;\n    border-color: #666666;\n    color: #666666;\n    background-color: rgb(255, 255, 255);\n}\n \n.pag_btn_des {\n    border: solid 1px;\n    border-color: rgb(200, 200, 200);\n    color: rgb(200, 200, 200);\n    background-color: rgb(245, 245, 245);\n}\n \n.pag_num {\n    border: solid 1px;\n    border-color: #666666;\n    color: rgb(255, 255, 255);\n    background-color: #918f8f; /*centro del paginador*/\n}\n\n\nh1{font:170% sans-serif;}\nh2{font:140% sans-serif;}\ntable {\n    border-collapse: collapse;\n    width: 100%;\n\tfont:120% sans-serif;\n}\n\nth{\n    text-align: center;\n    padding: 8px;\n}\n\ntd {\n    text-align: right;\n    padding: 8px;\n}\n\n#descrip{\n  text-align: left;\n}\n#descrip2{\n  text-align: right;\n}\n\n#totales{color:#1999af}\n\ntr:nth-child(odd){background-color: #e6e3e3} /*color filas*/\n\nth {\n    background-color: #e6e3e3; /*color encabezado*/\n    color: #3f51b5;\n}\n</style>\n<script type='text/javascript'>\nPaginador = function(divPaginador, tabla, tamPagina)\n{\n    this.miDiv = divPaginador; //un DIV donde ir\u00e1n controles de paginaci\u00f3n\n    this.tabla = tabla;           //la tabla a paginar\n    this.tamPagina = tamPagina; //el tama\u00f1o de la p\u00e1gina (filas por p\u00e1gina)\n    this.pagActual = 1;         //asumiendo que se parte en p\u00e1gina 1\n    this.paginas = Math.floor((this.tabla.rows.length - 1) / this.tamPagina); //\u00bf?\n \n    this.SetPagina = function(num)\n    {\n        if (num < 0 || num > this.paginas)\n            return;\n \n        this.pagActual = num;\n        var min = 1 + (this.pagActual - 1) * this.tamPagina;\n        var max = min + this.tamPagina - 1;\n \n        for(var i = 1; i < this.tabla.rows.length; i++)\n        {\n            if (i < min || i > max)\n                this.tabla.rows[i].style.display = 'none';\n            else\n                this.tabla.rows[i].style.display = '';\n        }\n        this.miDiv.firstChild.rows[0].cells[1].innerHTML = this.pagActual;\n    }\n \n    this.Mostrar = function()\n    {\n        //Crear la tabla\n        var tblPaginador = document.createElement('table');\n \n        //Agregar una fila a la tabla\n        var fil = tblPaginador.insertRow(tblPaginador.rows.length);\n \n        //Ahora, agregar las celdas que ser\u00e1n los controles\n        var ant = fil.insertCell(fil.cells.length);\n        ant.innerHTML = '<<';\n        ant.className = 'pag_btn'; //con eso le asigno un estilo\n        var self = this;\n        ant.onclick = function()\n        {\n            if (self.pagActual == 1)\n                return;\n            self.SetPagina(self.pagActual - 1);\n        }\n \n        var num = fil.insertCell(fil.cells.length);\n        num.innerHTML = ''; //en rigor, a\u00fan no se el n\u00famero de la p\u00e1gina\n        num.className = 'pag_num';\n \n        var sig = fil.insertCell(fil.cells.length);\n        sig.innerHTML = '>>';\n        sig.className = 'pag_btn';\n        sig.onclick = function()\n        {\n            if (self.pagActual == self.paginas)\n                return;\n            self.SetPagina(self.pagActual + 1);\n        }\n \n        //Como ya tengo mi tabla, puedo agregarla al DIV de los controles\n        this.miDiv.appendChild(tblPaginador);\n \n        //\u00bfy esto por qu\u00e9?\n        if (this.tabla.rows.length - 1 > this.paginas * this.tamPagina)\n            this.paginas = this.paginas + 1;\n \n        this.SetPagina(this.pagActual);\n    }\n}\n</script>\n\n</head>\n<body>"
                            + response.optString("TABLA").toString()
                            + "<div style='width:10%' id='paginador'></div><br><br><br><br><script type=\"text/javascript\">\nvar p = new Paginador(\n    document.getElementById('paginador'),\n    document.getElementById('tblDatos'),\n    20\n);\np.Mostrar();\n</script>\n</body>\n</html>",
                            "text/html","utf-8",null);
                }
                else
                {
                    String mensaje= jsonObject.getString("response");
                    Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }

    }

    /**************
     * Inner Class
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            if (!Activity_Reporte_Recaudos.this.checkConnection(findViewById(android.R.id.content), false)){
                return false;
            }

            return getReportRecaudoSOA();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.dismiss();
            getReportRecaudoPost(result);
        }
    }
}

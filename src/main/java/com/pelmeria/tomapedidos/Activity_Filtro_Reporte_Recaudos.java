/*
 * Lets the user edit the filters of a collections report and hands them back to the screen that
 * opened it. The FiltrosReporte and FiltrosReporteConfig objects arrive as intent extras. The
 * first holds the values the report uses: dates, prefix code, concept id and vendor NIT. The
 * second holds the spinner positions, so the screen reopens with the same choices. Spinner options
 * come from arrays cached on the application object, or, until a load has succeeded, from the
 * GetFiltrosReport SOAP call run in AsyncCallWS. Selection listeners copy each choice into both
 * objects, and the filter menu action writes the dates and returns both objects with RESULT_OK.
 */
package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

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

@SuppressWarnings({"FieldCanBeLocal", "NullableProblems"})
public class Activity_Filtro_Reporte_Recaudos extends Activity_Base {
    private Context context;
    private Spinner spinnerPrefijo;
    private Spinner spinnerConcepto;
    private Spinner spinnerVendedor;

    private FiltrosReporte filtro;
    private FiltrosReporteConfig filtroC;
    // Each of the three arrays is parallel to its spinner: element i backs item i, which is how
    // the listeners turn a position back into a code.
    private JSONArray jsonArrayPrefijos;
    private JSONArray jsonArrayConcepto;
    private JSONArray jsonArrayVendedor;
    // Raw response text, written by getFiltrosReportsSOA on the worker thread and parsed later in
    // onPostExecute on the UI thread.
    private String resultSOA;
    private ProgressDialog progressBar;
    private EditText fechaIni;
    private EditText fechaFin;
    // Cleared in iniComponentes for users who are neither admin nor supervisor. The vendor list is
    // then never filled, and filtro.vendedorNit keeps the value it arrived with.
    private boolean filtrar_vendedores = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtro_reporte_recaudos);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        // Both objects are edited in place by the listeners and date actions, then sent back by
        // the filter action.
        filtro = (FiltrosReporte) getIntent().getExtras().getSerializable("filtro");
        filtroC = (FiltrosReporteConfig) getIntent().getExtras().getSerializable("filtroC");
        iniComponentes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.botton_filtrar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Home runs the back handling and finishes without setting a result, so edits made
                // here are not returned.
                onBackPressed();
                finish();
                return true;
            case R.id.action_filtrar:
                // Dates are read from the text fields only at this point; spinner values were
                // already copied in by the listeners.
                filtro.fechaDesde=fechaIni.getText().toString();
                filtro.fechaHasta=fechaFin.getText().toString();
                // The launching intent is reused as the result, so any other extras it carried
                // travel back with it.
                Intent intent = getIntent();
                intent.putExtra("filtro", filtro);
                intent.putExtra("filtroC", filtroC);
                setResult(RESULT_OK, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Empties the start date both on screen and in filtro; removeFecha2 does the same for the end
    // date.
    public void removeFecha1(View v) {
        if (!fechaIni.getText().toString().isEmpty()) {
            fechaIni.setText("");
        }
        if (!filtro.fechaDesde.isEmpty()) {
            filtro.fechaDesde = "";
        }
    }
    public void removeFecha2(View v) {
        if (!fechaFin.getText().toString().isEmpty()) {
            fechaFin.setText("");
        }
        if (!filtro.fechaHasta.isEmpty()) {
            filtro.fechaHasta = "";
        }
    }

    // The picked date is written into fechaIni; showDatePickerDialog2 targets fechaFin instead.
    public void showDatePickerDialog(View view) {
        Helper.showDatePickerDialog(context,fechaIni);
    }
    public void showDatePickerDialog2(View view) {
        Helper.showDatePickerDialog(context,fechaFin);
    }

    private void iniComponentes() {
        fechaIni = (EditText) findViewById(R.id.editText_fechaIni);
        fechaFin = (EditText) findViewById(R.id.editText_fechaFin);
        spinnerConcepto = (Spinner) findViewById(R.id.spinner_concepto);
        spinnerVendedor = (Spinner) findViewById(R.id.spinner_vendedor);
        spinnerPrefijo = (Spinner) findViewById(R.id.spinner_prefijo);
        // Only admins or supervisors can filter by vendor; for anyone else the vendor label and
        // spinner are hidden.
        if(!((ApplicationTns) getApplication()).getGlbUserAdmin() && !((ApplicationTns) getApplication()).getGlbUserSuper()) {
            findViewById(R.id.editText_vendedor).setVisibility(View.GONE);
            spinnerVendedor.setVisibility(View.GONE);
            filtrar_vendedores = false;
        }
        // Once a load has succeeded, the flag stays set on the application object. Later openings
        // then fill the spinners from the cache with no network call.
        if (((ApplicationTns) getApplication()).getFiltrosRecaudosCargados()) {
            insertContentSpinner(null);
        } else {
            // On this path the spinners stay empty and have no listeners until onPostExecute calls
            // insertContentSpinner. If the call fails they stay that way, and the filter action
            // still returns the dates.
            progressBar = Helper.createProgressBar(context);
            progressBar.show();
            new AsyncCallWS().execute();
        }
    }

    // A null response means "read the cached arrays". A non-null response refreshes the cache and
    // marks it loaded. A missing key gives a null array, shown as an empty list.
    private void insertContentSpinner(JSONObject response) {
        try {
            if (response == null) {
                jsonArrayPrefijos = ((ApplicationTns) getApplication()).getJsonArrayPrefijos();
                jsonArrayConcepto = ((ApplicationTns) getApplication()).getJsonArrayConcepto();
                jsonArrayVendedor = ((ApplicationTns) getApplication()).getJsonArrayVendedor();
            } else {
                ((ApplicationTns) getApplication()).setFiltrosRecaudosCargados(true);
                jsonArrayPrefijos = response.optJSONArray("prefijos");
                ((ApplicationTns) getApplication()).setJsonArrayPrefijos(response.optJSONArray("prefijos"));
                jsonArrayConcepto = response.optJSONArray("conceptos");
                ((ApplicationTns) getApplication()).setJsonArrayConcepto(response.optJSONArray("conceptos"));
                jsonArrayVendedor = response.optJSONArray("vendedores");
                ((ApplicationTns) getApplication()).setJsonArrayVendedor(response.optJSONArray("vendedores"));
            }
            // Lists are built in array order, so a spinner position equals the array index.
            // Example: three prefixes give three entries, and choosing position 1 makes the
            // listener read element 1.
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; jsonArrayPrefijos != null && i < jsonArrayPrefijos.length(); i++) {
                list.add(jsonArrayPrefijos.getJSONObject(i).optString("desprefijo"));
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPrefijo.setAdapter(dataAdapter);

            ArrayList<String> list2 = new ArrayList<>();
            for (int i = 0; jsonArrayConcepto != null && i < jsonArrayConcepto.length(); i++) {
                list2.add(jsonArrayConcepto.getJSONObject(i).optString("descrip"));
            }
            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list2);
            dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerConcepto.setAdapter(dataAdapter2);

            if(filtrar_vendedores) {
                ArrayList<String> list3 = new ArrayList<>();
                for (int i = 0; jsonArrayVendedor != null && i < jsonArrayVendedor.length(); i++) {
                    list3.add(jsonArrayVendedor.getJSONObject(i).optString("NOMBRE"));
                }
                ArrayAdapter<String> dataAdapter3 = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list3);
                dataAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerVendedor.setAdapter(dataAdapter3);
                // Restores the positions saved in filtroC from an earlier visit.
                spinnerVendedor.setSelection(filtroC.vendedorP);
            }
            spinnerPrefijo.setSelection(filtroC.prefijoP);
            spinnerConcepto.setSelection(filtroC.conceptoP);
            fechaIni.setText(filtro.fechaDesde);
            fechaFin.setText(filtro.fechaHasta);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Listeners are attached after the selections are restored. Android reports a spinner's
        // current selection once it is laid out, so the restored choice's code is copied into
        // filtro too.
        spinnerPrefijo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The code is trimmed before it is stored, and the position is kept in filtroC
                    // for the next visit.
                    filtro.prefijoCod = jsonArrayPrefijos.getJSONObject(position).optString("codprefijo").trim();
                    filtroC.prefijoP = position;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerConcepto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    filtro.conceptoId = jsonArrayConcepto.getJSONObject(position).optString("concid").trim();
                    filtroC.conceptoP = position;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerVendedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Never fires for users without vendor filtering, because their spinner gets
                    // no adapter.
                    filtro.vendedorNit = jsonArrayVendedor.getJSONObject(position).optString("NIT").trim();
                    filtroC.vendedorP = position;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // Runs on the worker thread. Sends the user and client codes, stores the response text in
    // resultSOA and returns true; network or XML parse errors are printed and give false.
    private Boolean getFiltrosReportsSOA() {
        final SoapObject request = new SoapObject("http://ws.example/", "GetFiltrosReport");
        request.addProperty("User", ((ApplicationTns) getApplication()).getGlbUsuario());
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        final SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE httpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            httpTransport.call("http://ws.example/GetFiltrosReport", envelope);
            final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            resultSOA = response.toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
        protected Boolean doInBackground(final String... params) {
            // Without a connection the call is skipped, and onPostExecute shows the no-filters
            // message.
            if (!checkConnection(findViewById(android.R.id.content), false)) {
                return false;
            }
            return getFiltrosReportsSOA();
        }

        protected void onPostExecute(final Boolean result) {
            // Runs on the UI thread, so the dialog is closed and the spinners are updated here.
            progressBar.dismiss();
            if (result) {
                try {
                    final JSONObject json = new JSONObject(resultSOA);
                    // The body is JSON with a boolean success; on failure its response field is
                    // shown as the message. A body that is not valid JSON or lacks these keys only
                    // prints the stack trace.
                    Boolean success = json.getBoolean("success");
                    if (success) {
                        insertContentSpinner(json);
                    } else {
                        String response = json.getString("response");
                        Toast.makeText(context, response, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, R.string.no_filtros, Toast.LENGTH_LONG).show();
            }
        }
    }
}

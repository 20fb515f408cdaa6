package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;

import model.Tercero;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.Helper;
import util.Routes;

/**
 * New client in three tabs (Tercero1/2/3Fragment). The choices are loaded first; then the three
 * fragments are added at once, hidden but alive, since guardar() reads all of them.
 */
public class Activity_Nuevo_Tercero extends Activity_Base {

    private static final String NAMESPACE = "http://orders.example/";
    private static final String CARGAR_FILTROS = "cargar";
    private static final String GUARDAR_TERCERO = "guardar";

    private Context context;
    private ProgressDialog progressBar;
    private String resultSOA;
    private Fragment[] tabs;

    // Read and written by the fragments.
    Tercero tercero;
    JSONArray jsonArrayCiudades, jsonArrayZonas, jsonArrayClasif, jsonArrayListas;
    String[] listas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_tercero);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        tercero = new Tercero();
        progressBar = Helper.createProgressBar(context);
        progressBar.show();
        new AsyncCallWS(CARGAR_FILTROS).execute();
    }

    public void mostrarTab(View view) {
        if (tabs != null) {
            mostrar(Integer.parseInt(view.getTag().toString()));
        }
    }

    private void mostrar(int tab) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == tab) {
                transaction.show(tabs[i]);
            } else {
                transaction.hide(tabs[i]);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** Called by Tercero1Fragment once its fields validate. */
    void guardar() {
        Tercero1Fragment t1 = (Tercero1Fragment) tabs[0];
        Tercero2Fragment t2 = (Tercero2Fragment) tabs[1];
        Tercero3Fragment t3 = (Tercero3Fragment) tabs[2];
        // Ciudad, Zona, Clasificacion, TerLista and MatLsita are set by the fragments' spinners. A hidden
        // tab is never laid out, so its spinners have not reported their selection yet: they do it now.
        for (Spinner s : new Spinner[]{t2.spinner_ciudad, t2.spinner_zona, t2.spinner_clasif, t3.spinner_list_ter, t3.spinner_lista_mat}) {
            s.getOnItemSelectedListener().onItemSelected(s, s.getSelectedView(), s.getSelectedItemPosition(), s.getSelectedItemId());
        }
        tercero.Naturaleza = codigo(t1.spinner_naturaleza);
        tercero.TipoDoc = codigo(t1.spinner_tipo_doc);
        tercero.Nit = texto(t1.num_identificacion);
        tercero.LugExp = texto(t1.lugar_exp);
        tercero.FechaExp = texto(t1.fecha_exp);
        tercero.Nom1 = texto(t1.nombre1);
        tercero.Nom2 = texto(t1.nombre2);
        tercero.Apell1 = texto(t1.apellido1);
        tercero.Apell2 = texto(t1.apellido2);
        tercero.NombreTrib = texto(t1.nom_tributario);
        tercero.Direccion = texto(t2.direccion);
        tercero.Telefono = texto(t2.telefono);
        tercero.Observaciones = texto(t2.observaciones);
        progressBar.show();
        new AsyncCallWS(GUARDAR_TERCERO).execute();
    }

    /** The code of a "CODE - Description" item, e.g. "N" of "N - Natural". */
    private static String codigo(Spinner spinner) {
        return spinner.getSelectedItem().toString().split("-")[0].trim();
    }

    private static String texto(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.botton_guardar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            case R.id.action_guradar:
                if (tabs != null) {
                    // The Validator skips fields that are not shown, so the first tab is shown first.
                    mostrar(0);
                    ((Tercero1Fragment) tabs[0]).guardarRevision1();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
        private String proces;

        public AsyncCallWS(String proces) {
            this.proces = proces;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (!checkConnection(findViewById(android.R.id.content), false)) {
                return false;
            }
            return proces.equals(CARGAR_FILTROS) ? cargarFiltrosSOA() : guardarTerceroSOA();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressBar.dismiss();
            if (proces.equals(CARGAR_FILTROS)) {
                cargarFiltrosPost(success);
            } else {
                guardarTerceroPost(success);
            }
        }
    }

    private Boolean llamar(SoapObject request, String soapAction) {
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE transport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            transport.call(soapAction, envelope);
            resultSOA = ((SoapPrimitive) envelope.getResponse()).toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private Boolean cargarFiltrosSOA() {
        SoapObject request = new SoapObject(NAMESPACE, "GetFiltrosCrearTercero");
        request.addProperty("User", ((ApplicationTns) getApplication()).getGlbUsuario());
        return llamar(request, Routes.SOAP_ACTION_GET_FILTROS_TERCERO);
    }

    private void cargarFiltrosPost(Boolean success) {
        if (!success) {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(resultSOA);
            if (!jsonObject.getBoolean("success")) {
                Helper.sweetAlertError(context, jsonObject.getString("response"));
                return;
            }
            JSONObject response = jsonObject.getJSONObject("response");
            jsonArrayCiudades = response.getJSONArray("ciudades");
            jsonArrayZonas = response.getJSONArray("zonas");
            jsonArrayClasif = response.getJSONArray("clasificaciones");
            jsonArrayListas = response.getJSONArray("listas");
            // Tercero3Fragment builds its spinner from listas when it is created.
            listas = nombres(jsonArrayListas);

            Tercero2Fragment t2 = new Tercero2Fragment();
            tabs = new Fragment[]{new Tercero1Fragment(), t2, new Tercero3Fragment()};
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contenedor_tercero, tabs[0], Tercero1Fragment.TAG)
                    .add(R.id.contenedor_tercero, t2, Tercero2Fragment.TAG).hide(t2)
                    .add(R.id.contenedor_tercero, tabs[2], Tercero3Fragment.TAG).hide(tabs[2])
                    .commitNowAllowingStateLoss();
            // Spinner positions follow the arrays, which the fragment's listeners index.
            llenar(t2.spinner_ciudad, jsonArrayCiudades);
            llenar(t2.spinner_zona, jsonArrayZonas);
            llenar(t2.spinner_clasif, jsonArrayClasif);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void llenar(Spinner spinner, JSONArray jsonArray) throws JSONException {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, nombres(jsonArray));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private static String[] nombres(JSONArray jsonArray) throws JSONException {
        String[] nombres = new String[jsonArray.length()];
        for (int i = 0; i < nombres.length; i++) {
            nombres[i] = jsonArray.getJSONObject(i).optString("NOMBRE");
        }
        return nombres;
    }

    private Boolean guardarTerceroSOA() {
        SoapObject request = new SoapObject(NAMESPACE, "InsertarTercero");
        request.addProperty("User", ((ApplicationTns) getApplication()).getGlbUsuario());
        request.addProperty("Naturaleza", tercero.Naturaleza);
        request.addProperty("TipoDoc", tercero.TipoDoc);
        request.addProperty("Nit", tercero.Nit);
        request.addProperty("LugExp", tercero.LugExp);
        request.addProperty("FechaExp", tercero.FechaExp);
        request.addProperty("Nom1", tercero.Nom1);
        request.addProperty("Nom2", tercero.Nom2);
        request.addProperty("Apell1", tercero.Apell1);
        request.addProperty("Apell2", tercero.Apell2);
        request.addProperty("NombreTrib", tercero.NombreTrib);
        request.addProperty("Direccion", tercero.Direccion);
        request.addProperty("Telefono", tercero.Telefono);
        request.addProperty("Ciudad", tercero.Ciudad);
        request.addProperty("Zona", tercero.Zona);
        request.addProperty("Clasificacion", tercero.Clasificacion);
        request.addProperty("TerLista", tercero.TerLista);
        request.addProperty("MatLsita", tercero.MatLsita);
        request.addProperty("Observaciones", tercero.Observaciones);
        return llamar(request, Routes.SOAP_ACTION_INSERTAR_TERCERO);
    }

    private void guardarTerceroPost(Boolean success) {
        if (!success) {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(resultSOA);
            if (jsonObject.getBoolean("success")) {
                // The service's answer outlives the screen as a toast.
                Toast.makeText(context, jsonObject.getString("response"), Toast.LENGTH_LONG).show();
                finish();
            } else {
                Helper.sweetAlertError(context, jsonObject.getString("response"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Lists the users of the current company and its licence figures, and opens the user registration
 * screen to add or edit a user. One SOAP call, GetDetalleEmpresa, returns a JSON array where every
 * element but the last is a user and the last is the company record. cargarInformacionPost splits
 * that array into objectsListView and empresa, fills the header text views, binds the list and
 * registers it for a context menu. The add button and the context menu both start
 * Activity_Registrar_Usuario, with action "A" or "U".
 */
package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import model.Empresa;
import model.Usuario;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.CustomAdapter_Usuarios;
import util.Helper;

public class Activity_Usuarios extends Activity_Base {

    /**
     * The key is given to AsyncCallWS and picks both the background call and the post-processing
     * step, so both switches must handle the same keys.
     */
    private static final String CARGAR_INFORMACION = "cargar";
    private Context context;
    private String resultSOA;
    private ProgressDialog progressBar;
    /**
     * Rebuilt on each successful load; its indexes match the list view rows because the adapter is
     * built from this list.
     */
    private ArrayList<Usuario> objectsListView;
    /**
     * Filled from the last array element; the add button reads UsuariosDisponibles from it when
     * clicked.
     */
    private Empresa empresa = new Empresa();
    private Usuario usuario = new Usuario();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuarios);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        cargarInformacion();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only one item is added, and onContextItemSelected does not check the item id, so
        // choosing it always opens the editor.
        menu.add(Menu.NONE, 0, Menu.NONE, "Editar");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the long-pressed row, used directly as an index into objectsListView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        usuario = objectsListView.get(info.position);

        Intent intent = new Intent(context, Activity_Registrar_Usuario.class);
        intent.putExtra("action", "U");
        // Passing a Usuario through putExtra requires it to be Serializable or Parcelable.
        intent.putExtra("usuario", usuario);
        startActivity(intent);

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() ==  android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void cargarInformacion() {

        // The listener is set before the load starts and reads empresa when clicked, not when
        // attached.
        FloatingActionButton fabadd = findViewById(R.id.fab_add_user);
        fabadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 0 available users the add screen is not opened; optInt yields 0 when the
                // field is missing, so a reply without that field also blocks adding.
                if (empresa.UsuariosDisponibles == 0)
                    Helper.sweetAlertWarning(context, "No posee usuarios disponibles");
                else{
                    Intent intent = new Intent(context, Activity_Registrar_Usuario.class);
                    // Action "A" starts the registration screen with no user extra.
                    intent.putExtra("action", "A");
                    startActivity(intent);
                }
            }
        });

        progressBar = Helper.createProgressBar(context);
        progressBar.show();
        new AsyncCallWS(progressBar, CARGAR_INFORMACION).execute();
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
        private String proces;
        private ProgressDialog progressDialog;

        AsyncCallWS(ProgressDialog progressDialog, String proces) {
            this.progressDialog = progressDialog;
            this.proces = proces;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (!checkConnection(findViewById(android.R.id.content), false)) {
                return false;
            }
            switch (proces) {
                case CARGAR_INFORMACION: {
                    return cargarInformacionSOA();
                }
                // Unknown keys return false without calling the service.
                default: return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // Only CARGAR_INFORMACION has a post step; for any other key the dialog is dismissed
            // and nothing else happens.
            switch (proces) {
                case CARGAR_INFORMACION: {
                    cargarInformacionPost(result);
                    break;
                }
            }
        }
    }

    private Boolean cargarInformacionSOA() {

        SoapObject request = new SoapObject("http://control.vendor.example/", "GetDetalleEmpresa");
        // Keyed only by company id, and sent to a fixed endpoint rather than the cloud URL that
        // the order screens read from the application.
        request.addProperty("EmpresaId", ((ApplicationTns) getApplication()).getGlbEmpresaId());

        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE androidHttpTransport = Helper.getHttpTransportSE("https://control.vendor.example/WebServiceClientControl.asmx");

        try {
            androidHttpTransport.call("http://control.vendor.example/GetDetalleEmpresa", envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            resultSOA = response.toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void cargarInformacionPost(Boolean result)
    {
        if (result) {
            try {
                JSONObject json = new JSONObject(resultSOA);
                Boolean success = json.getBoolean("success");
                if (success) {
                    JSONArray jSonArray = json.optJSONArray("response");
                    // A new list is made on each load, so rows from a previous load are not kept.
                    objectsListView = new ArrayList<>();
                    objectsListView.clear();

                    // El último elemento de la respuesta trae los datos de la empresa
                    int idx = jSonArray.length();
                    // idx is the index of the company element and the loop bound. For a 4-element
                    // array, users are read from 0 to 2 and the company from 3.
                    idx -= 1;

                    for (int i = 0; i < idx; i++) {
                        JSONObject object = jSonArray.getJSONObject(i);
                        Usuario item = new Usuario();

                        item.UsuId = object.optString("USUID");
                        item.Nombre = object.optString("NOMBRE");
                        item.Descripcion = object.optString("DESCRIPCION");
                        // optBoolean gives false for missing flags, so a user without SUPERVISOR
                        // or INACTIVO counts as a non-supervisor and active.
                        item.Supervisor = object.optBoolean("SUPERVISOR");
                        item.Inactivo = object.optBoolean("INACTIVO");

                        objectsListView.add(item);
                    }

                    JSONObject object = jSonArray.getJSONObject(idx);
                    empresa.Id = object.optString("EMPRESAID");
                    empresa.Codigo = object.optString("CODIGO");
                    empresa.Nombre = object.optString("NOMBRE");
                    empresa.Ruta = object.optString("RUTA");
                    empresa.NumUsuarios = object.optInt("NUMUSUARIOS");
                    empresa.Licencia = object.optString("LICENCIA");
                    empresa.UsuariosRegistrados = object.optInt("USUARIOSREGISTRADOS");
                    empresa.UsuariosDisponibles = object.optInt("USUARIOSDISPONIBLES");


                    TextView txtEmpresa = findViewById(R.id.textView_empresa);
                    txtEmpresa.setText(empresa.Nombre);

                    // One TextView variable is reused: the licence goes to textView_numfactura and
                    // the total user count to textView_fecha.
                    txtEmpresa = findViewById(R.id.textView_numfactura);
                    txtEmpresa.setText(empresa.Licencia);

                    txtEmpresa = findViewById(R.id.textView_fecha);
                    txtEmpresa.setText(String.valueOf(empresa.NumUsuarios));

                    txtEmpresa = findViewById(R.id.textView_registrados);
                    txtEmpresa.setText(String.valueOf(empresa.UsuariosRegistrados));

                    txtEmpresa = findViewById(R.id.textView_disponible);
                    txtEmpresa.setText(String.valueOf(empresa.UsuariosDisponibles));


                    CustomAdapter_Usuarios customAdapter = new CustomAdapter_Usuarios(context, objectsListView);
                    final ListView listView = findViewById(R.id.listView_usuarios);
                    listView.setAdapter(customAdapter);

                    // Registered after the adapter is set; a long press on a row then triggers
                    // onCreateContextMenu.
                    registerForContextMenu(listView);

                } else {
                    String response = json.getString("response");
                    // With success false, "response" holds the service's message, shown in an
                    // error alert.
                    Helper.sweetAlertError(context, response);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }
}

package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.io.IOException;
import java.util.List;

import model.Usuario;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.Helper;

/**
 * Adds (action "A") or edits (action "U" with the "usuario" extra) a user of the company; after a
 * save the users list is opened again so that it reloads with the new seat figures.
 */
public class Activity_Registrar_Usuario extends Activity_Base implements Validator.ValidationListener {

    private static final String GUARDAR_USUARIO = "guardar";
    private Context context;
    private String resultSOA;
    private ProgressDialog progressBar;
    private String action;
    private Usuario usuario;
    private Validator validator;
    @NotEmpty(message = "Campo requerido")
    private EditText nombre;
    @NotEmpty(message = "Campo requerido")
    private EditText descripcion;
    private EditText password;
    private CheckBox supervisor;
    private CheckBox inactivo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar_usuario);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        validator = new Validator(this);
        validator.setValidationListener(this);
        nombre = findViewById(R.id.editText_nombre_usuario);
        descripcion = findViewById(R.id.editText_descripcion_usuario);
        password = findViewById(R.id.editText_password_usuario);
        supervisor = findViewById(R.id.checkBox_supervisor);
        inactivo = findViewById(R.id.checkBox_inactivo);

        action = getIntent().getStringExtra("action");
        if ("U".equals(action)) {
            setTitle(R.string.titulo_editar_usuario);
            usuario = (Usuario) getIntent().getSerializableExtra("usuario");
            nombre.setText(usuario.Nombre);
            descripcion.setText(usuario.Descripcion);
            supervisor.setChecked(usuario.Supervisor);
            inactivo.setChecked(usuario.Inactivo);
            password.setHint(R.string.password_sin_cambios);
        } else {
            setTitle(R.string.titulo_nuevo_usuario);
            usuario = new Usuario();
            usuario.UsuId = "";
        }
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
                if (((ApplicationTns) getApplication()).getGlbDemo()) {
                    Helper.showAlertPermisoDenegado(context);
                } else {
                    validator.validate();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onValidationSucceeded() {
        // A new user needs a password; when editing, an empty one keeps the current password.
        if ("A".equals(action) && password.getText().toString().trim().isEmpty()) {
            password.setError("Campo requerido");
            return;
        }
        progressBar = Helper.createProgressBar(context);
        progressBar.show();
        new AsyncCallWS(GUARDAR_USUARIO).execute();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(this);
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
        private String proces;

        AsyncCallWS(String proces) {
            this.proces = proces;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (!checkConnection(findViewById(android.R.id.content), false)) {
                return false;
            }
            switch (proces) {
                case GUARDAR_USUARIO:
                    return guardarUsuarioSOA();
                default:
                    return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.dismiss();
            switch (proces) {
                case GUARDAR_USUARIO:
                    guardarUsuarioPost(result);
                    break;
            }
        }
    }

    /** Same client-control endpoint as Activity_Usuarios; an empty UsuId adds the user. */
    private Boolean guardarUsuarioSOA() {
        SoapObject request = new SoapObject("http://control.vendor.example/", "GuardarUsuario");
        request.addProperty("EmpresaId", ((ApplicationTns) getApplication()).getGlbEmpresaId());
        request.addProperty("UsuId", usuario.UsuId);
        request.addProperty("Nombre", nombre.getText().toString().trim().toUpperCase());
        request.addProperty("Descripcion", descripcion.getText().toString().trim());
        request.addProperty("Password", password.getText().toString().trim());
        request.addProperty("Supervisor", supervisor.isChecked());
        request.addProperty("Inactivo", inactivo.isChecked());

        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE transport = Helper.getHttpTransportSE("https://control.vendor.example/WebServiceClientControl.asmx");
        try {
            transport.call("http://control.vendor.example/GuardarUsuario", envelope);
            resultSOA = ((SoapPrimitive) envelope.getResponse()).toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void guardarUsuarioPost(Boolean result) {
        if (result) {
            try {
                JSONObject json = new JSONObject(resultSOA);
                if (json.getBoolean("success")) {
                    // Activity_Usuarios loads only in onCreate: restart it so the list is reloaded.
                    Intent intent = new Intent(context, Activity_Usuarios.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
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

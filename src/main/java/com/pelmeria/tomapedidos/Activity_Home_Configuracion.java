package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.Helper;

/**
 * Home of the configuration login: the company's general configuration (server IP and
 * configuration password, saved on the client-control service) and the way to its users.
 */
public class Activity_Home_Configuracion extends Activity_Base implements Validator.ValidationListener {

    private static final String GUARDAR_CONFIGURACION = "guardar";
    private Context context;
    private String resultSOA;
    private ProgressDialog progressBar;
    private Validator validator;
    @NotEmpty(message = "Campo requerido")
    private EditText ip;
    @NotEmpty(message = "Campo requerido")
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_configuracion);
        context = this;

        validator = new Validator(this);
        validator.setValidationListener(this);

        ApplicationTns app = (ApplicationTns) getApplication();
        ((TextView) findViewById(R.id.textView_empresa)).setText(app.getGlbClientName());
        ip = findViewById(R.id.editText_ip);
        ip.setText(app.getGlbIp());
        password = findViewById(R.id.editText_password_config);
        password.setText(app.getGlbPasswordConfig());
    }

    public void usuariosOnClick(View view) {
        startActivity(new Intent(context, Activity_Usuarios.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.botton_guardar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_guradar) {
            if (((ApplicationTns) getApplication()).getGlbDemo()) {
                Helper.showAlertPermisoDenegado(context);
            } else {
                validator.validate();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValidationSucceeded() {
        progressBar = Helper.createProgressBar(context);
        progressBar.show();
        new AsyncCallWS(GUARDAR_CONFIGURACION).execute();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            ((EditText) error.getView()).setError(error.getCollatedErrorMessage(this));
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
                case GUARDAR_CONFIGURACION:
                    return guardarConfiguracionSOA();
                default:
                    return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.dismiss();
            switch (proces) {
                case GUARDAR_CONFIGURACION:
                    guardarConfiguracionPost(result);
                    break;
            }
        }
    }

    /** Same client-control endpoint and namespace as Activity_Usuarios; the company goes as EmpresaId. */
    private Boolean guardarConfiguracionSOA() {
        SoapObject request = new SoapObject("http://control.vendor.example/", "GuardarConfiguracionGeneral");
        request.addProperty("EmpresaId", ((ApplicationTns) getApplication()).getGlbEmpresaId());
        request.addProperty("Ip", ip.getText().toString().trim());
        request.addProperty("Password", password.getText().toString().trim());

        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE transport = Helper.getHttpTransportSE("https://control.vendor.example/WebServiceClientControl.asmx");
        try {
            transport.call("http://control.vendor.example/GuardarConfiguracionGeneral", envelope);
            resultSOA = ((SoapPrimitive) envelope.getResponse()).toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void guardarConfiguracionPost(Boolean result) {
        if (result) {
            try {
                JSONObject json = new JSONObject(resultSOA);
                if (json.getBoolean("success")) {
                    ApplicationTns app = (ApplicationTns) getApplication();
                    app.setGlbIp(ip.getText().toString().trim());
                    app.setGlbPasswordConfig(password.getText().toString().trim());
                    Helper.sweetAlertSuccess(context, getString(R.string.configuracion_guardada));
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

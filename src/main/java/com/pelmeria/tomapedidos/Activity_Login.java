/*
 * Handles the sign-in screen: it validates the client code and user fields, then runs a chain of
 * SOAP calls in a background task, fills the application-wide session values from the answers and
 * opens either the order home screen or the configuration home screen. A tap on the login button
 * starts validation. When validation succeeds, the typed values go into static fields and
 * AsyncCallWS starts in control or configuration mode. When the control step is accepted and not
 * blocked, it starts a second client step against a cloud address it received, and that step ends
 * in a version check before entering. Raw responses and error text pass from the background calls
 * to the post handlers through resultSOA and errorResult.
 */
package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.Constants;
import util.Helper;

public class Activity_Login extends Activity_Base implements Validator.ValidationListener {

    /**
     * Shown when validation succeeds and dismissed by whichever post handler ends the chain; on
     * the control-then-client path it stays up across both calls.
     */
    private ProgressDialog progressBar;
    private Context context;
    /**
     * Raw response text of the latest SOAP call, written by the SOA methods on the background
     * thread and parsed as JSON by the matching Post method in onPostExecute.
     */
    private String resultSOA;
    /**
     * Message of the last IOException or XmlPullParserException from a SOAP call, appended to the
     * connection error toast when a call returns false.
     */
    private String errorResult = "";
    /**
     * Typed values captured in onValidationSucceeded; usuario and empresa are trimmed and
     * upper-cased, contrasena only trimmed, so " acme " becomes "ACME" while a password keeps its
     * case.
     */
    private static String usuario;
    private static String empresa;
    private static String contrasena;
    /**
     * Filled from CLAVESUPERUSER in the control response and sent as ClaveSuperUser in the client
     * call, so it must be set before the client mode runs.
     */
    private static String claveSuperUser;
    /**
     * Mode keys for AsyncCallWS; the configuration box chooses between control and gestion, while
     * client is started only from the control post handler.
     */
    private final static String LOGIN_CONTROL = "control";
    private final static String LOGIN_CLIENT = "client";
    private final static String LOGIN_GESTION = "gestion";
    private CheckBox remember;
    private CheckBox configuracion;
    /**
     * Only Client and Usuario carry NotEmpty, so the validator rejects a blank client or user but
     * lets an empty password through to the server.
     */
    @NotEmpty(message = "Campo requerido")
    private EditText Client;
    @NotEmpty(message = "Campo requerido")
    private EditText Usuario;
    private EditText Password;
    private TextView version;
    private Validator validator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Turns off persistent HTTP connections for the whole process, so each SOAP call opens a
        // fresh connection.
        System.setProperty("http.keepAlive", "false");
        getSupportActionBar().hide();

        context = this;

        iniciarComponentes();
    }

    private void iniciarComponentes() {
        ((ApplicationTns) getApplication()).setJsonArrayArticulos(null);

        validator = new Validator(this);
        validator.setValidationListener(this);

        remember = (CheckBox) findViewById(R.id.checkBox_remember);
        configuracion = (CheckBox) findViewById(R.id.checkBox_config);

        //---Comprobar valores de referencia guardados
        SharedPreferences sw = getSharedPreferences("TnsCache", Context.MODE_PRIVATE);
        // The remember box starts checked only when a client code was saved earlier; codes are
        // saved on a successful login with the box checked, and removed on one without it.
        if (!sw.getString("client", "").isEmpty()) remember.setChecked(true);
        Client = (EditText) findViewById(R.id.editText_client);
        // Prefilled from the same TnsCache keys written after a successful login; a missing key
        // gives an empty field.
        Client.setText(sw.getString("client", ""));
        Usuario = (EditText) findViewById(R.id.editText_user);
        Usuario.setText(sw.getString("user", ""));
        // The password is never written to preferences, so this field always starts empty.
        Password = (EditText) findViewById(R.id.editText_pass);

        version = (TextView) findViewById(R.id.textView_version);
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            // The label joins the package versionName with Constants.VERSION, the same value
            // goToHome compares with the server's portal version; on NameNotFoundException the
            // label keeps its layout text.
            version.setText("V." + pi.versionName + " " + Constants.VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Button handler; validate() reports back through onValidationSucceeded or onValidationFailed,
     * which either start the login chain or mark the fields.
     */
    public void ingresar(View view) {
        validator.validate();
    }

    /**
     * Opens the download page in whatever app handles ACTION_VIEW for that link.
     */
    public void descargar(View view) {
        String url = "https://www.vendor.example/actualizacionesPrivado.html#app";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Hides the soft keyboard using the window token of the tapped view.
     */
    public void ocultarTeclado(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onValidationSucceeded() {
        // The dialog is dismissed in the post handlers, not here, so each path through them has to
        // dismiss it.
        progressBar = Helper.createProgressBar(context);
        progressBar.show();

        usuario = Usuario.getText().toString().trim().toUpperCase();
        contrasena = Password.getText().toString().trim();
        empresa = Client.getText().toString().trim().toUpperCase();

        // The configuration box switches the first call from the control login to the
        // configuration login, which ends at a different home screen.
        String proces = (configuracion.isChecked()) ? LOGIN_GESTION : LOGIN_CONTROL;
        new AsyncCallWS(proces).execute();
    }

    /**
     * Runs one login step: doInBackground makes the SOAP call for the mode given to the
     * constructor, and onPostExecute passes its boolean to the matching post handler on the UI
     * thread; execute() gets no params, so only the constructor mode counts.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
        private String proces;

        public AsyncCallWS(String proces) {
            this.proces = proces;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Without a connection the task returns false, and the post handler then shows the
            // connection error toast with errorResult.
            if (checkConnection(findViewById(android.R.id.content), false)) {
                switch (proces) {
                    case LOGIN_CONTROL:
                        return ingresarControlSOA();
                    case LOGIN_CLIENT:
                        return ingresarClientSOA();
                    case LOGIN_GESTION:
                        return ingresarConfiguracionSOA();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Each mode maps to exactly one post handler, which reads resultSOA or errorResult
            // left by the background call.
            switch (proces) {
                case LOGIN_CONTROL:
                    ingresarControlPost(result);
                    break;
                case LOGIN_CLIENT:
                    ingresarClientPost(result);
                    break;
                case LOGIN_GESTION:
                    ingresarConfiguracionPost(result);
                    break;
            }
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Errors on EditText fields appear inline on the field; any other view falls back to a
        // long toast.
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

    //-----------------INGRESAR CONTROL------------------------------

    private Boolean ingresarControlSOA() {
        // Control login against the fixed control service; on success the response body is kept as
        // a string, and a transport or parse failure records its message and returns false.
        final String SOAP_ACTION = "http://login.example/" + "ControlLogin";

        final SoapObject request = new SoapObject("http://login.example/", "ControlLogin");
        request.addProperty("User", usuario);
        request.addProperty("Password", contrasena);
        request.addProperty("Client", empresa);
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        final HttpTransportSE transport = Helper.getHttpTransportSE("https://login.example/WebServiceClientControl.asmx");

        try {
            transport.call(SOAP_ACTION, envelope);
            // The service returns its JSON as one primitive, whose text becomes resultSOA.
            SoapPrimitive responseBody = (SoapPrimitive) envelope.getResponse();

            resultSOA = responseBody.toString();
            return true;
        } catch (IOException e) {
            errorResult = e.getMessage();
        } catch (XmlPullParserException e) {
            errorResult = e.getMessage();
        }

        return false;
    }

    /**
     * Handles the control answer: on success it stores session data in the application object and,
     * unless BLOCK is set, saves or clears the remembered fields and starts the client step; every
     * other outcome dismisses the dialog here.
     */
    private void ingresarControlPost(Boolean resultado) {
        try {
            if (resultado) {
                JSONObject jsonObject = new JSONObject(resultSOA);
                if (jsonObject.getBoolean("success")) {
                    JSONObject jsonRespose = jsonObject.getJSONObject("response");
                    // optString and optBoolean give empty or false for missing keys, so absent
                    // fields do not throw; getBoolean on success and getJSONObject on response do
                    // throw and land in the JSONException catch.
                    claveSuperUser = jsonRespose.optString("CLAVESUPERUSER");
                    ((ApplicationTns) getApplication()).setGlbUsuario(jsonRespose.optString("USERNAME"));
                    ((ApplicationTns) getApplication()).setGlbClientName(jsonRespose.optString("CLIENTNAME"));
                    ((ApplicationTns) getApplication()).setGlbLicencia(jsonRespose.optString("LICENCIAEMPRESA"));
                    ((ApplicationTns) getApplication()).setGlbUserAdmin(jsonRespose.optBoolean("ADMIN"));
                    ((ApplicationTns) getApplication()).setGlbUserSuper(jsonRespose.optBoolean("SUPERVISOR"));
                    ((ApplicationTns) getApplication()).setGlbDemo(jsonRespose.optBoolean("DEMO"));
                    ((ApplicationTns) getApplication()).setGlbCodigoCliente(empresa);
                    // The cloud address for the client step is RUTASITIO placed between
                    // Constants.HTTP and Constants.CLOUD_TNS_WS.
                    String fullURL = Constants.HTTP + jsonRespose.optString("RUTASITIO") + Constants.CLOUD_TNS_WS;
                    ((ApplicationTns) getApplication()).setGlbFullUrlCloud(fullURL);

                    if (!jsonRespose.optBoolean("BLOCK")) {
                        //----Guardar---------------------------------------------
                        if (remember.isChecked()) {
                            // Reached only after a successful, unblocked control login, so a
                            // failed attempt never changes the saved client and user.
                            SharedPreferences sw = getSharedPreferences("TnsCache", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sw.edit();
                            editor.putString("client", empresa);
                            editor.putString("user", usuario);
                            editor.commit();
                        } else {
                            getSharedPreferences("TnsCache", Context.MODE_PRIVATE).edit().remove("client").remove("user").commit();
                        }

                        // The dialog is left open here; ingresarClientPost dismisses it when the
                        // second call ends.
                        new AsyncCallWS(LOGIN_CLIENT).execute();
                    } else {
                        // A blocked database also clears the password, so the user must retype it
                        // before trying again.
                        Helper.sweetAlertWarning(context, "Base de datos en actualizacion...!\n Intente ingresar en 30 segundos...!");
                        Password.setText("");
                        progressBar.dismiss();
                    }
                } else {
                    // On failure the server puts its message text in response instead of an
                    // object.
                    String mensaje = jsonObject.getString("response");
                    Helper.sweetAlertError(context, mensaje);
                    progressBar.dismiss();
                }
            } else {
                Toast.makeText(context, getString(R.string.error_conexion) + errorResult, Toast.LENGTH_LONG).show();
                progressBar.dismiss();
            }
        } catch (JSONException e) {
            progressBar.dismiss();
            e.printStackTrace();
        }
    }

    //------------------INGRESAR CLIENT------------------------------

    private Boolean ingresarClientSOA() {
        // Client login against the cloud URL from the control step; it sends the server-side
        // USERNAME, not the typed user, together with the typed password, the super user key and
        // the client code.
        final String SOAP_ACTION = "http://orders.example/" + "Login";

        final SoapObject request = new SoapObject("http://orders.example/", "Login");
        request.addProperty("User", ((ApplicationTns) getApplication()).getGlbUsuario());
        request.addProperty("Password", contrasena);
        request.addProperty("ClaveSuperUser", claveSuperUser);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        final HttpTransportSE transport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());

        try {
            transport.call(SOAP_ACTION, envelope);
            SoapPrimitive responseBody = (SoapPrimitive) envelope.getResponse();

            resultSOA = responseBody.toString();
            return true;
        } catch (IOException e) {
            errorResult = e.getMessage();
        } catch (XmlPullParserException e) {
            errorResult = e.getMessage();
        }

        return false;
    }

    private void ingresarClientPost(Boolean result) {
        try {
            // Dismissed first, because this handler ends the chain on every path.
            progressBar.dismiss();
            if (result) {
                JSONObject jsonObject = new JSONObject(resultSOA);
                if (jsonObject.getBoolean("success")) {

                    JSONObject jsonRespose = jsonObject.getJSONObject("response");

                    // RUNMIGRATIONS blocks entry the same way BLOCK does in the control step.
                    if (jsonRespose.optBoolean("RUNMIGRATIONS")) {
                        Helper.sweetAlertWarning(context, "Base de datos en actualizacion...!\n Intente ingresar en 30 segundos...!");
                        Password.setText("");
                    } else {
                        ((ApplicationTns) getApplication()).setGlbUsuario(jsonRespose.optString("USERNAME"));
                        ((ApplicationTns) getApplication()).setGlbDescripUsuario(jsonRespose.optString("DESCRIPUSER"));
                        ((ApplicationTns) getApplication()).setGlbIgnorarSaldoCartera(jsonRespose.optBoolean("IGNORARSALDOCARTERA"));
                        ((ApplicationTns) getApplication()).setGlbApartado(jsonRespose.optBoolean("APARTADO"));
                        ((ApplicationTns) getApplication()).setGlbBloquearReciboCaja(jsonRespose.optBoolean("BLOQUEARRECIBOCAJA"));
                        ((ApplicationTns) getApplication()).setGlbBloquearFacturacion(jsonRespose.optBoolean("BLOQUEARFACTURACION"));
                        ((ApplicationTns) getApplication()).setGlbOcultarVencimientoPedido(jsonRespose.optBoolean("OCULTARVENCIMIENTOPEDIDO"));
                        ((ApplicationTns) getApplication()).setGlbAsentarSinCupo(jsonRespose.optBoolean("ASENTARSINCUPO"));
                        ((ApplicationTns) getApplication()).setGlbRedespacho(jsonRespose.optBoolean("MANEJAREDESPACHO"));
                        ((ApplicationTns) getApplication()).setGlbVersionPortal(jsonRespose.optString("VERSION"));
                        ((ApplicationTns) getApplication()).setGlbImpObservFact(jsonRespose.optBoolean("IMPOBSERVFACT"));
                        ((ApplicationTns) getApplication()).setGlbCrearTerceros(jsonRespose.optBoolean("CREARTERCAPP"));
                        ((ApplicationTns) getApplication()).setGlbCalcIntDiario(jsonRespose.optBoolean("CALCINTDIARIO"));
                        // goToHome reads the VERSION just stored by setGlbVersionPortal, so it has
                        // to run after these setters.
                        goToHome();
                    }
                } else {
                    String mensaje = jsonObject.getString("response");
                    Helper.sweetAlertError(context, mensaje);
                }
            } else {
                Toast.makeText(context, getString(R.string.error_conexion) + errorResult, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            progressBar.dismiss();
            e.printStackTrace();
        }
    }

    // Only enters when the server version matches the app version
    private void goToHome() {
        // The portal version is read as a date and compared with the build stamp Constants.VERSION,
        // which the version label also shows; only an exact match opens the home screen.
        Date dateA = Helper.convertStringInDate2(((ApplicationTns) getApplication()).getGlbVersionPortal());
        Date dateB = Helper.convertStringInDate2(Constants.VERSION);

        // Below zero means the portal date is earlier than the build stamp, and the warning lists
        // the server first; above zero lists the app first; neither case opens the home screen.
        int result = dateA.compareTo(dateB);
        if (result == 0) {
            Intent i = new Intent(context, Activity_Home.class);
            startActivity(i);
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
            // Finishing removes the login screen from the back stack, so Back from the home screen
            // does not return here.
            finish();
        } else if (result < 0) {
            Helper.sweetAlertWarning(context, "Incompatibilidad de versiones: \n" +
                    "Version del servidor(" + ((ApplicationTns) getApplication()).getGlbVersionPortal() + ") \n" +
                    "Version de la app(" + Constants.VERSION + ")");
        } else {
            Helper.sweetAlertWarning(context, "Incompatibilidad de versiones: \n" +
                    "Version de la app(" + Constants.VERSION + ") \n" +
                    "Version del servidor(" + ((ApplicationTns) getApplication()).getGlbVersionPortal() + ")");
        }
    }

    //------------------INGRESAR CONFIGURACION------------------------------

    private Boolean ingresarConfiguracionSOA() {
        // Same request shape as the control login but a different method; success leads to the
        // configuration home instead of a client step.
        final String SOAP_ACTION = "http://login.example/" + "ControlLoginConfiguracion";

        final SoapObject request = new SoapObject("http://login.example/", "ControlLoginConfiguracion");
        request.addProperty("User", usuario);
        request.addProperty("Password", contrasena);
        request.addProperty("Client", empresa);
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        final HttpTransportSE transport = Helper.getHttpTransportSE("https://login.example/WebServiceClientControl.asmx");

        try {
            transport.call(SOAP_ACTION, envelope);
            SoapPrimitive responseBody = (SoapPrimitive) envelope.getResponse();

            resultSOA = responseBody.toString();
            return true;
        } catch (IOException e) {
            errorResult = e.getMessage();
        } catch (XmlPullParserException e) {
            errorResult = e.getMessage();
        }
        return false;
    }

    /**
     * Handles the configuration answer: on success it stores the connection values, saves or
     * clears the remembered fields like the control step and opens the configuration home; there
     * is no BLOCK check and no second call.
     */
    private void ingresarConfiguracionPost(Boolean result) {
        try {
            progressBar.dismiss();
            if (result) {
                JSONObject jsonObject = new JSONObject(resultSOA);
                if (jsonObject.getBoolean("success")) {
                    JSONObject jsonRespose = jsonObject.getJSONObject("response");
                    ((ApplicationTns) getApplication()).setGlbIp(jsonRespose.optString("IPCLIENT"));
                    ((ApplicationTns) getApplication()).setGlbEmpresaId(jsonRespose.optString("EMPRESAID"));
                    ((ApplicationTns) getApplication()).setGlbClientName(jsonRespose.optString("CLIENTNAME"));
                    ((ApplicationTns) getApplication()).setGlbPasswordConfig(jsonRespose.optString("PASSWORD"));
                    ((ApplicationTns) getApplication()).setGlbDemo(jsonRespose.optBoolean("DEMO"));

                    //------Guardar---------------------------------------------
                    if (remember.isChecked()) {
                        SharedPreferences sw = getSharedPreferences("TnsCache", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sw.edit();
                        editor.putString("client", empresa);
                        editor.putString("user", usuario);
                        editor.commit();
                    } else {
                        getSharedPreferences("TnsCache", Context.MODE_PRIVATE).edit().remove("client").remove("user").commit();
                    }

                    Intent i = new Intent(context, Activity_Home_Configuracion.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    finish();
                } else {
                    String mensaje = jsonObject.getString("response");
                    Helper.sweetAlertError(context, mensaje);
                }
            } else {
                Toast.makeText(context, getString(R.string.error_conexion) + errorResult, Toast.LENGTH_LONG).show();
                progressBar.dismiss();
            }
        } catch (JSONException e) {
            progressBar.dismiss();
            e.printStackTrace();
        }
    }

}

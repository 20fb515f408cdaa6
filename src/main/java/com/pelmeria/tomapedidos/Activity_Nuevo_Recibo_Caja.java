/*
 * Builds a new cash receipt. The user picks a tercero in a separate picker activity, a date that
 * defaults to today, and a prefix loaded from a SOAP service, then saves. Both server calls run
 * through one AsyncTask subclass, whose mode string chooses the background call and the matching
 * UI callback. Each background method stores the raw reply in the shared resultSOA field, and the
 * paired Post method parses it as JSON with a success flag and a response. Saving starts only
 * after Saripaar validation passes and a prefix is selected; a successful save opens the receipt
 * detail and closes this screen.
 */
package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.Tercero;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.Constants;
import util.CustomObject;
import util.Helper;

public class Activity_Nuevo_Recibo_Caja extends Activity_Base implements Validator.ValidationListener{
    private Context context;
    /**
     * Request code for the tercero picker; onActivityResult fills the cliente field only when the
     * returned request code matches it.
     */
    private static final int CODIGO_ACTIVIDAD = 1;

    /**
     * Mode strings passed to AsyncCallWS. They are case labels in both doInBackground and
     * onPostExecute, so the two switches must stay in step.
     */
    private static final String CARGAR_PREFIJOS = "cargar";
    private static final String GUARDAR_RECIBO = "guardar";
    private ProgressDialog progressBar;

    /**
     * Parsed prefixes (code and description) in adapter order. The save reads the code back from
     * the spinner's text, not from this list.
     */
    private ArrayList<CustomObject> objectsSpinner;
    private Tercero tercero;
    /**
     * Written by the background call and read by its Post handler on the UI thread. Each call
     * overwrites it, so only the latest reply is kept.
     */
    private String resultSOA;
    private Spinner spinner_prefijo;

    private Validator validator;
    /**
     * Saripaar checks these annotated fields when validator.validate() runs. Detalle has no
     * annotation and may be sent empty.
     */
    @NotEmpty(message = "Campo requerido")
    private EditText cliente;
    @NotEmpty(message = "Campo requerido")
    private EditText fecha;
    private EditText detalle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nuevo_recibo_caja);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        progressBar = Helper.createProgressBar(context);
        iniComponentes();
        // The chosen tercero outlives a recreation (a rotation), as the cliente field's text does.
        if (savedInstanceState != null) tercero = (Tercero) savedInstanceState.getSerializable("tercero");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Requires Tercero to be Serializable. The key must match the one read back in onCreate.
        outState.putSerializable("tercero", tercero);
    }
    public void showFiltroTercero(View view){
        // The "dad" extra tells the picker which screen launched it; its answer returns through
        // onActivityResult with CODIGO_ACTIVIDAD.
        Intent intent = new Intent(context, Activity_Filtro_Tercero.class);
        intent.putExtra("dad", Constants.DAD_NUEVO_RECIBO_CAJA);
        startActivityForResult(intent, CODIGO_ACTIVIDAD);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_CANCELED no intent data is relied on. The else branch expects the picker to
        // return a Serializable "tercero" extra.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(context, R.string.accion_cancelada, Toast.LENGTH_LONG).show();
        } else {
            //Extraer los datos de la via
            Bundle bundle = data.getExtras();
            tercero = (Tercero)bundle.getSerializable("tercero");
            // Tercero is replaced for any result that is not a cancel, but the visible name
            // changes only for this request code.
            if (requestCode == CODIGO_ACTIVIDAD) {
                 cliente.setText(tercero.Nombre);
            }
        }
    }

    /**
     * Results arrive in onValidationSucceeded or onValidationFailed, because iniComponentes
     * registers this activity as the listener.
     */
    private void guardarReciboCaja(){
        validator.validate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.botton_guardar, menu);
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
                guardarReciboCaja();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void iniComponentes(){
        // The validator and its listener must exist before the save menu item can be used.
        validator = new Validator(this);
        validator.setValidationListener(this);

        cliente = findViewById(R.id.editText_cliente_pedido);
        // TYPE_NULL keeps the soft keyboard away, so this field's text comes from the picker
        // result rather than from typing.
        cliente.setInputType(InputType.TYPE_NULL);

        fecha = findViewById(R.id.editText_fecha_recibo);
        // The same text is sent as Fecha on save, so the server receives whatever format
        // Helper.formatFecha produces.
        String fechaActual = Helper.formatFecha(new Date());
        fecha.setText(fechaActual);

        detalle = findViewById(R.id.editText_detalle_recibo);
        spinner_prefijo = findViewById(R.id.spinner_prefijo_recibo);


        // onPostExecute dismisses the dialog for every outcome, so each show is paired with
        // exactly one task.
        progressBar.show();
        new AsyncCallWS(CARGAR_PREFIJOS).execute();

        BottomNavigationView navigation = new Helper().getMenuBottomView(context, 4, findViewById(android.R.id.content));
        //Evento click al menu item
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()){
                    case R.id.inicio:
                        Intent intent1 = new Intent(context, Activity_Home.class);
                        // With CLEAR_TOP, if the target activity is already in the task, the
                        // activities above it are closed.
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        break;
                    case R.id.pedidos:
                        Intent intent2 = new Intent(context, Activity_Content_Pedidos.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent2);
                        break;
                    case R.id.reportes:
                        Intent intent3 = new Intent(context, Activity_Content_Reportes.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent3);
                        break;
                    case R.id.facturas:
                        Intent intent4 = new Intent(context, Activity_Content_Facturacion.class);
                        intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent4);
                        break;
                }
                // Returning false tells BottomNavigationView not to mark the tapped item as
                // selected.
                return false;
            }
        });
    }

    public void showDatePickerDialog(View v) {
        Helper.showDatePickerDialog(context, fecha);
    }

    @Override
    public void onValidationSucceeded() {
        // Without loaded prefixes the spinner has no selection, and the save would have no prefix.
        if (spinner_prefijo.getSelectedItem() != null) {
            progressBar.show();
            new AsyncCallWS(GUARDAR_RECIBO).execute();
        } else {
            Helper.sweetAlertWarning(context, "Debe seleccionar un prefijo");
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors){
        for (ValidationError error : errors) {
            View view = error.getView();
            // The collated message joins every failed rule for that view into one string.
            String message = error.getCollatedErrorMessage(this);

            // EditText fields show the error inline; any other view falls back to a toast.
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            }
            else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }


    private class AsyncCallWS extends AsyncTask<String, Void, Boolean>
    {
        private String proces;

        public AsyncCallWS(String proces){
            this.proces = proces;
        }
        @Override
        protected Boolean doInBackground(String... params) {
            // Only the save checks connectivity. When it is offline, control falls through to
            // return false, and the Post handler reports a server connection failure.
            switch (proces) {
                case CARGAR_PREFIJOS:
                    return getAllPrefijosSOA();
                case GUARDAR_RECIBO:
                    if (checkConnection(findViewById(android.R.id.content), false)) {
                        return guardarReciboCajaSOA();
                    }
            }
            return false;
        }
        @Override
        protected void onPostExecute(final Boolean success)
        {
            // This runs on the UI thread, so the Post handlers may update views.
            progressBar.dismiss();
            switch (proces) {
                case CARGAR_PREFIJOS:
                    getAllPrefijosPost(success);
                    break;
                case GUARDAR_RECIBO:
                    guardarReciboCajaPost(success);
                    break;
            }
        }
    }
    private Boolean getAllPrefijosSOA() {
        // The user and client code come from the application object, and the endpoint comes from
        // getGlbFullUrlCloud.
        final String USER = ((ApplicationTns) getApplication()).getGlbUsuario();
        final String NAMESPACE = "http://ws.example/";
        final String METHOD_NAME = "GetAllPrefijosForUser";
        final String SOAP_ACTION = "http://ws.example/GetAllPrefijosForUser";
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        request.addProperty("User", USER);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE transport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            transport.call(SOAP_ACTION, envelope);
            // The reply must be a primitive string holding JSON. Returning true means only that
            // the call completed, not that the server accepted it.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            resultSOA = response.toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Network and XML parse errors are logged and returned as false, which leads to the
        // no_prefijos toast.
        return false;
    }
    private void getAllPrefijosPost(Boolean success) {
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(resultSOA);
                if (jsonObject.getBoolean("success")) {

                    ArrayList<String> prefijos = new ArrayList<>();
                    // Expected shape:
                    // {"success":true,"response":[{"codprefijo":...,"desprefijo":...}]}. Missing
                    // fields become empty strings through optString.
                    JSONArray array = jsonObject.optJSONArray("response");

                    objectsSpinner = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject2 = array.getJSONObject(i);
                        CustomObject customObject = new CustomObject();
                        customObject.prop1 = jsonObject2.optString("codprefijo");
                        customObject.prop2 = jsonObject2.optString("desprefijo");
                        objectsSpinner.add(customObject);
                        // The label joins code and description with " - ", for example "RC -
                        // Recibos". guardarReciboCajaSOA later recovers the code by splitting this
                        // text.
                        prefijos.add(customObject.prop1 + " - " + customObject.prop2);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, prefijos);
                    spinner_prefijo.setAdapter(adapter);
                    // Selecting item 0 makes getSelectedItem non-null, which onValidationSucceeded
                    // requires. An empty list leaves no selection, and the save is refused.
                    spinner_prefijo.setSelection(0);

                } else {
                    String response = jsonObject.getString("response");
                    Helper.sweetAlertError(context, response);
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the spinner stays empty and no message is shown.
                e.printStackTrace();
            }
        }else{
            Toast.makeText(context, R.string.no_prefijos, Toast.LENGTH_LONG).show();
        }
    }


    private Boolean guardarReciboCajaSOA() {
        final String USER = ((ApplicationTns) getApplication()).getGlbUsuario();
        final String NAMESPACE = "http://ws.example/";
        final String METHOD_NAME = "GuardarReciboCaja";
        final String SOAP_ACTION = "http://ws.example/GuardarReciboCaja";

        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

        request.addProperty("User", USER);
        // Tercero comes from the picker result or from the restored instance state.
        request.addProperty("TerId", tercero.Id);
        request.addProperty("Detalle", detalle.getText().toString());
        // Example: "RC - Recibos" splits on "-" into "RC " and " Recibos", and trimming the first
        // part gives "RC". A code that itself contains "-" is cut at its first hyphen.
        request.addProperty("CodPrefijo", spinner_prefijo.getSelectedItem().toString().split("-")[0].trim());
        request.addProperty("Fecha", fecha.getText().toString());
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());

        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE transport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            transport.call(SOAP_ACTION, envelope);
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
    private void guardarReciboCajaPost(Boolean success) {
        if (success) {
            try {
                JSONObject jsonObject = new JSONObject(resultSOA);
                if (jsonObject.getBoolean("success")) {
                    // On success, response holds the new receipt id as a string, which is passed
                    // on as the "reciboId" extra.
                    String recibo = jsonObject.getString("response");
                    Intent intent = new Intent(context, Activity_Detalle_Recibo_Caja.class);
                    intent.putExtra("reciboId", recibo);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // finish removes this form, so pressing back does not return to an already
                    // saved receipt.
                    finish();

                } else {
                    String response = jsonObject.getString("response");
                    // When the server rejects the save, its message is shown and the form stays
                    // open for another attempt.
                    Helper.sweetAlertError(context, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // Here false covers both no connectivity and a failed SOAP call.
            Toast.makeText(context,R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }


}

package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.Concepto;
import model.Recibo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.CustomAdapter_Concepto;
import util.CustomObject;
import util.Helper;

/**
 * Form that adds a free concept line (tied to no document) to a cash receipt: the user taps one of
 * the company's concepts, enters its value and saves.
 */
public class Activity_Concepto_Recibo_Caja extends Activity_Base implements Validator.ValidationListener {

    private static final String NAMESPACE = "http://orders.example/";
    private static final String CARGAR_CONCEPTOS = "cargar";
    private static final String GUARDAR_CONCEPTO = "guardar";

    private Context context;
    private String resultSOA;
    private Recibo recibo;
    private Concepto concepto;
    private JSONArray jsonArray;
    private ProgressDialog progressBar;
    private Validator validator;

    @NotEmpty(message = "Campo requerido")
    private EditText conceptoText;
    @NotEmpty(message = "Campo requerido")
    private EditText valor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concepto_recibo_caja);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        recibo = (Recibo) getIntent().getExtras().getSerializable("recibo");
        validator = new Validator(this);
        validator.setValidationListener(this);
        conceptoText = findViewById(R.id.editText_concepto);
        // Filled only by tapping a concept of the list.
        conceptoText.setInputType(InputType.TYPE_NULL);
        valor = findViewById(R.id.editText_valor_concepto);
        progressBar = Helper.createProgressBar(context);
        runThread(CARGAR_CONCEPTOS);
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
                validator.validate();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onValidationSucceeded() {
        runThread(GUARDAR_CONCEPTO);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errores) {
        for (ValidationError error : errores) {
            View campo = error.getView();
            String mensaje = error.getCollatedErrorMessage(this);
            if (campo instanceof EditText) {
                ((EditText) campo).setError(mensaje);
            } else {
                Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void runThread(String proceso) {
        progressBar.show();
        new AsyncCallWS(proceso).execute();
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
        private String proceso;

        public AsyncCallWS(String proceso) {
            this.proceso = proceso;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (!checkConnection(findViewById(android.R.id.content), false)) {
                return false;
            }
            switch (proceso) {
                case CARGAR_CONCEPTOS:
                    return cargarConceptosSOA();
                case GUARDAR_CONCEPTO:
                    return guardarConceptoSOA();
                default:
                    return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.dismiss();
            switch (proceso) {
                case CARGAR_CONCEPTOS:
                    cargarConceptosPost(result);
                    break;
                case GUARDAR_CONCEPTO:
                    guardarConceptoPost(result);
                    break;
            }
        }
    }

    private Boolean cargarConceptosSOA() {
        SoapObject request = new SoapObject(NAMESPACE, "GetAllConceptos");
        request.addProperty("User", ((ApplicationTns) getApplication()).getGlbUsuario());
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        return llamarSOA(request, "GetAllConceptos");
    }

    private Boolean guardarConceptoSOA() {
        SoapObject request = new SoapObject(NAMESPACE, "GuardarConceptoReciboCaja");
        request.addProperty("User", ((ApplicationTns) getApplication()).getGlbUsuario());
        request.addProperty("Reciboid", recibo.reciboId);
        request.addProperty("Concid", concepto.concid);
        request.addProperty("Valor", valor.getText().toString());
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        return llamarSOA(request, "GuardarConceptoReciboCaja");
    }

    private Boolean llamarSOA(SoapObject request, String metodo) {
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE transport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            transport.call(NAMESPACE + metodo, envelope);
            resultSOA = ((SoapPrimitive) envelope.getResponse()).toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void cargarConceptosPost(Boolean result) {
        if (!result) {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(resultSOA);
            if (!json.getBoolean("success")) {
                Toast.makeText(context, json.getString("response"), Toast.LENGTH_LONG).show();
                return;
            }
            jsonArray = json.optJSONArray("response");
            ArrayList<CustomObject> conceptos = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                CustomObject customObject = new CustomObject();
                customObject.prop1 = obj.optString("codigo");
                customObject.prop2 = obj.optString("descrip");
                customObject.prop3 = obj.optString("tipoie");
                customObject.prop4 = obj.optString("retporc");
                conceptos.add(customObject);
            }
            ListView lista = findViewById(R.id.ListView_conceptos);
            lista.setAdapter(new CustomAdapter_Concepto(context, conceptos));
            if (jsonArray.length() == 0) {
                Toast.makeText(context, R.string.no_registros, Toast.LENGTH_LONG).show();
                return;
            }
            lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    JSONObject obj = jsonArray.optJSONObject(position);
                    concepto = new Concepto();
                    concepto.concid = obj.optString("concid");
                    concepto.codigo = obj.optString("codigo");
                    concepto.descrip = obj.optString("descrip");
                    conceptoText.setText(concepto.codigo + " - " + concepto.descrip);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void guardarConceptoPost(Boolean result) {
        if (!result) {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject json = new JSONObject(resultSOA);
            if (json.getBoolean("success")) {
                Toast.makeText(context, json.getString("response"), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(context, Activity_Detalle_Recibo_Caja.class);
                intent.putExtra("reciboId", recibo.reciboId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Helper.sweetAlertError(context, json.getString("response"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

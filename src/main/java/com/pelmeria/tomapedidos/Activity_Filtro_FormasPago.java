/*
 * Lists the payment methods already recorded against one invoice, a Kardex passed as the factura
 * extra, and lets the user add another through a dialog. Every server call goes through runThread,
 * which shows the shared progress dialog and starts an AsyncCallWS tagged with one of three
 * process keys. doInBackground picks the matching SOAP call and onPostExecute the matching Post
 * handler, and all three calls write their reply to the single resultSOA field. Loading the list
 * also totals the recorded amounts into totalFP, which the add dialog subtracts from the invoice
 * total to prefill the amount. A successful save reloads the list.
 */
package com.pelmeria.tomapedidos;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import model.Kardex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.CustomAdapter_FormasPago;
import util.CustomObject;
import util.Helper;

public class Activity_Filtro_FormasPago extends Activity_Base {

    private Context context;
    /**
     * Spinner labels in the form "CODIGO - DESCRIP". The list is filled once from GetFormasPago
     * and reused by later dialogs, and its order matches jsonFormasPago.
     */
    private ArrayList<String> formas_pago = new ArrayList<String>();
    private ProgressDialog progressBar;

    private Kardex factura;
    /**
     * TIPO of the spinner's current selection; type "2" needs a term in days and shows the term
     * field.
     */
    private String tipoFP = "";

    private EditText valor;
    private EditText plazo;
    private LinearLayout linearLayoutPlazo;
    private Spinner spinnerFormaPago;
    /**
     * Due date sent with a save; the Save click sets it just before calling runThread.
     */
    private String fechaFP = "";

    private String resultSOA;
    /**
     * Exception message from a failed save, appended to the connection error toast.
     */
    private String errorResult = "";

    private JSONArray jsonArray;
    /**
     * Payment method catalogue; spinner positions index into it.
     */
    private JSONArray jsonFormasPago;

    /**
     * Sum of the recorded payment amounts, reset and recomputed on each list load.
     */
    private double totalFP;

    /**
     * Process keys passed to AsyncCallWS. The switches in doInBackground and onPostExecute
     * dispatch on these exact strings.
     */
    private final static String CARGAR_INFORMACION = "cargar";
    private final static String GET_FORMAS_PAGO = "formasPago";
    private static final String GUARDAR_FORMA_PAGO = "addFormasPago";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtro_formaspago);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        // The invoice must arrive as a Serializable Kardex. Its vKardexid, Total and Fecha feed
        // every request and the dialog's defaults.
        factura = (Kardex) getIntent().getExtras().getSerializable("factura");
        // The progress bar must exist before runThread, which shows it.
        progressBar = Helper.createProgressBar(context);
        runThread(CARGAR_INFORMACION);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.botton_add_refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_add:
                showSelectFormaPago();
                return true;
            case R.id.action_refresh:
                // Refresh reruns the list load, which also recomputes totalFP.
                runThread(CARGAR_INFORMACION);
                return true;
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a new add-payment dialog each time it is opened and rebinds the valor, plazo,
     * linearLayoutPlazo and spinnerFormaPago fields to its views. The save request therefore reads
     * from whichever dialog was opened last.
     */
    private void showSelectFormaPago() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View alertDialogLayout = getLayoutInflater().inflate(R.layout.dialog_insertar_formapago, null);
        builder.setView(alertDialogLayout);

        final AlertDialog dialog = builder.create();

        linearLayoutPlazo = (LinearLayout) alertDialogLayout.findViewById(R.id.linearLayout3);
        // The term row stays hidden until a type "2" method is selected.
        linearLayoutPlazo.setVisibility(View.GONE);
        plazo = (EditText) alertDialogLayout.findViewById(R.id.editText_plazo);

        valor = (EditText) alertDialogLayout.findViewById(R.id.editText_valor_factura);
        // Prefills the remaining balance. With Total "1.500,00" and totalFP 500.0, the parsed
        // total is 1500.0 and the field shows "1000.0".
        double valorFactura = Double.valueOf(factura.Total.replace(".", "").replace(",", "."));
        valor.setText(String.valueOf(valorFactura - totalFP));
        spinnerFormaPago = (Spinner) alertDialogLayout.findViewById(R.id.spinner_forma_pago_factura);
        spinnerFormaPago.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject;
                try {
                    // The position indexes jsonFormasPago, the GetFormasPago rows in the same
                    // order they were added to formas_pago.
                    jsonObject = jsonFormasPago.getJSONObject(position);
                    tipoFP = jsonObject.optString("TIPO");
                    if (tipoFP.equals("2")) {
                        linearLayoutPlazo.setVisibility(View.VISIBLE);
                    } else {
                        linearLayoutPlazo.setVisibility(View.GONE);
                        plazo.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The catalogue is fetched only the first time. In that case the spinner gets its adapter
        // in getFormasPagoPost, so it stays empty until the reply arrives.
        if (formas_pago.size() == 0) {
            runThread(GET_FORMAS_PAGO);
        } else {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, formas_pago);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerFormaPago.setAdapter(dataAdapter);
        }

        Button buttonSave = (Button) alertDialogLayout.findViewById(R.id.button_asentar_factura);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before validation, so after a warning the user has to reopen
                // it and enter the values again.
                dialog.dismiss();
                if (spinnerFormaPago.getSelectedItem() != null) {
                    if (!valor.getText().toString().isEmpty()) {

                        if (tipoFP.equals("2")) {
                            if (plazo.getText() != null && !plazo.getText().toString().isEmpty()) {
                                // The due date is derived by Helper from the invoice date and the
                                // typed term, then formatted for the request. The term must be a
                                // whole number for Integer.parseInt.
                                Date fechaFactura = Helper.convertStringInDate3(factura.Fecha);
                                Date fecha = Helper.sumarDiasEnFecha(fechaFactura, Integer.parseInt(plazo.getText().toString()));
                                fechaFP = Helper.formatFechaForFirebird(fecha);
                                runThread(GUARDAR_FORMA_PAGO);
                            } else {
                                Helper.sweetAlertWarning(context, "Debe especificar el plazo dias");
                            }
                        } else {
                            // Other types save without a term or due date; the plazo field was
                            // cleared when the type was selected.
                            fechaFP = "";
                            runThread(GUARDAR_FORMA_PAGO);
                        }
                    } else {
                        Helper.sweetAlertWarning(context, "Debe especificar un valor");
                    }
                } else {
                    Helper.sweetAlertWarning(context, "Debe seleccionar una forma de pago");
                }
            }
        });
        dialog.show();
    }

    /**
     * Each call starts a new task. The progress dialog is shared, so the first task to finish
     * dismisses it.
     */
    private void runThread(String proces) {
        progressBar.show();
        new AsyncCallWS(proces).execute();
    }

    private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {
        private String proces;

        public AsyncCallWS(String proces) {
            this.proces = proces;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Without a connection the task returns false, and the matching Post handler shows its
            // failure message.
            if (!checkConnection(findViewById(android.R.id.content), false)) {
                return false;
            }
            Boolean result = false;
            // A key that matches no case leaves result false.
            switch (proces) {
                case CARGAR_INFORMACION:
                    result = filtrarFormaPagoSOA();
                    break;
                case GET_FORMAS_PAGO:
                    result = getFormasPagoSOA();
                    break;
                case GUARDAR_FORMA_PAGO:
                    result = guardarFomaPagoSOA();
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressBar.dismiss();
            switch (proces) {
                case CARGAR_INFORMACION:
                    filtrarFormaPagoPost(success);
                    break;
                case GET_FORMAS_PAGO:
                    getFormasPagoPost(success);
                    break;
                case GUARDAR_FORMA_PAGO:
                    guardarFomaPagoPost(success);
                    break;
            }
        }
    }

    /**
     * Requests the payments recorded for this invoice's vKardexid and leaves the reply text in
     * resultSOA for filtrarFormaPagoPost.
     */
    private Boolean filtrarFormaPagoSOA() {
        String User = ((ApplicationTns) getApplication()).getGlbUsuario();
        SoapObject request = new SoapObject("http://ws.example/", "GetFormasPagoKardex");
        request.addProperty("User", User);
        request.addProperty("KardexId", factura.vKardexid);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE ht = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            ht.call("http://ws.example/GetFormasPagoKardex", envelope);
            SoapPrimitive resultado_xml = (SoapPrimitive) envelope.getResponse();
            resultSOA = resultado_xml.toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void filtrarFormaPagoPost(Boolean success) {
        if (success) {
            JSONObject json;
            try {
                json = new JSONObject(resultSOA);
                if (json.getBoolean("success")) {
                    jsonArray = json.optJSONArray("response");
                    ArrayList<CustomObject> formasPago = new ArrayList<>();
                    formasPago.clear();
                    // Resetting before the loop keeps a reload from adding the same lines to the
                    // total twice.
                    totalFP = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        CustomObject customObject = new CustomObject();
                        customObject.prop1 = obj.optString("Codigo") + " - " + obj.optString("FormaPago").trim();
                        customObject.prop2 = obj.optString("Valor");
                        customObject.prop3 = obj.optString("FecVence");
                        customObject.prop4 = obj.optString("Plazo");
                        formasPago.add(customObject);
                        // Valor uses comma decimals and dot thousands separators; e.g. "1.234,50"
                        // is summed as 1234.5.
                        totalFP += Double.valueOf(customObject.prop2.replace(".", "").replace(",", "."));
                    }
                    CustomAdapter_FormasPago adapter = new CustomAdapter_FormasPago(context, formasPago);
                    ListView lvFormasPago = (ListView) findViewById(R.id.ListView_filtro_formaspago);
                    lvFormasPago.setAdapter(adapter);

                } else {
                    String detail = json.getString("response");
                    Toast.makeText(context, detail, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches the payment method catalogue for the global user and client code.
     */
    private Boolean getFormasPagoSOA() {
        String usuario = ((ApplicationTns) getApplication()).getGlbUsuario();
        SoapObject request = new SoapObject("http://ws.example/", "GetFormasPago");
        request.addProperty("User", usuario);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE ht = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            ht.call("http://ws.example/GetFormasPago", envelope);
            SoapPrimitive resultado_xml = (SoapPrimitive) envelope.getResponse();
            resultSOA = resultado_xml.toString();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void getFormasPagoPost(Boolean success) {
        if (success) {
            JSONObject json;
            try {
                json = new JSONObject(resultSOA);
                if (json.getBoolean("success")) {
                    jsonFormasPago = json.optJSONArray("response");
                    // Rows are appended to formas_pago. This fetch is only started when that list
                    // is empty.
                    for (int i = 0; i < jsonFormasPago.length(); i++) {
                        JSONObject obj = jsonFormasPago.getJSONObject(i);
                        formas_pago.add(obj.optString("CODIGO") + " - " + obj.optString("DESCRIP"));
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, formas_pago);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // spinnerFormaPago here is the spinner of the dialog that started the fetch.
                    spinnerFormaPago.setAdapter(dataAdapter);

                } else {
                    String detail = json.getString("response");
                    Toast.makeText(context, detail, Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // On failure this path shows a no-payment-methods message rather than the server
            // connection error.
            Toast.makeText(context, R.string.no_formas_pago, Toast.LENGTH_LONG).show();
        }
    }

    private Boolean guardarFomaPagoSOA() {
        String usuario = ((ApplicationTns) getApplication()).getGlbUsuario();
        SoapObject request = new SoapObject("http://ws.example/", "GuardarFormapagoKardex");
        request.addProperty("vKardexid", factura.vKardexid);
        // The code is the text before the first hyphen of the selected label, trimmed; e.g. "01 -
        // Credit" gives "01".
        request.addProperty("codFormaPago", spinnerFormaPago.getSelectedItem().toString().split("-")[0].trim());
        // For methods other than type "2" the term is empty, because selecting them cleared the
        // field.
        request.addProperty("plazo", plazo.getText().toString());
        // fechaFP holds the due date on the type "2" path and is empty on the others.
        request.addProperty("fecha", fechaFP);
        // The amount is sent as typed; the prefilled value uses a decimal dot.
        request.addProperty("valor", valor.getText().toString());
        request.addProperty("User", usuario);
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE ht = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try {
            ht.call("http://ws.example/GuardarFormapagoKardex", envelope);
            SoapPrimitive resultado_xml = (SoapPrimitive) envelope.getResponse();
            resultSOA = resultado_xml.toString();
            return true;
        } catch (IOException e) {
            // Failed saves keep the exception message for guardarFomaPagoPost's toast instead of
            // only logging it.
            errorResult = e.getMessage();
        } catch (XmlPullParserException e) {
            errorResult = e.getMessage();
        }
        return false;
    }

    private void guardarFomaPagoPost(Boolean success) {
        if (success) {
            JSONObject json;
            try {
                json = new JSONObject(resultSOA);
                // Both keys are read before branching, so a reply without response throws
                // JSONException and is only logged.
                Boolean isSuccess = json.getBoolean("success");
                String response = json.getString("response");

                if (isSuccess) {
                    Toast.makeText(context, response, Toast.LENGTH_LONG).show();
                    // Reloading refreshes the list and totalFP, so the next dialog's prefill
                    // accounts for the new line.
                    runThread(CARGAR_INFORMACION);
                } else {
                    // A server rejection is shown as an error alert and the list is left as it
                    // was.
                    Helper.sweetAlertError(context, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // When the connection check failed rather than the call, errorResult still holds its
            // earlier value, which starts as empty.
            Toast.makeText(context, context.getString(R.string.Error_conexion) + errorResult, Toast.LENGTH_LONG).show();
        }
    }
}

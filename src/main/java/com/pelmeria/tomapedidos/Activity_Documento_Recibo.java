/*
 * Adds one document line to an open cash receipt. The user first picks a document through
 * Activity_Filtro_Documentos (request 1), then one of its items through
 * Activity_Filtro_Items_Documento (request 2). The item result fills the concept, balance and
 * value fields and sets the upper limit for the amount. The save menu item runs annotation-based
 * validation. If it passes and the typed value does not exceed that limit, AsyncCallWS sends
 * GuardarDetalleReciboCaja in the background. On success the screen returns to
 * Activity_Detalle_Recibo_Caja for the same receipt. Choosing a new document clears any item
 * chosen before, so the order document → item → save must be kept.
 */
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.io.IOException;
import java.util.List;

import model.Documento;
import model.ItemDocumento;
import model.Recibo;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.Helper;

public class Activity_Documento_Recibo extends Activity_Base implements Validator.ValidationListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * the two picker results apart.
     */
    private static final int    CODIGO_ACTIVIDAD_DOCUMENTO      = 1                 ;
    private static final int    CODIGO_ACTIVIDAD_ITEM           = 2                 ;
    /**
     * Operation key given to AsyncCallWS; both doInBackground and onPostExecute switch on it, so
     * any new operation needs a case in both.
     */
    private static final String GUARDAR_DOCUMENTO                = "guardar"         ;

    private Context             context                                             ;
    private String              resultSOA                                           ;
    /**
     * Maximum amount allowed for the chosen item, taken from its salValD. Reset to "" whenever a
     * new document is picked, until an item is chosen again.
     */
    private String              maxValueConc                                        ;
    /**
     * Id of the chosen item's concept, sent as Concid when saving.
     */
    private String              concId                                              ;
    private Recibo              recibo                                              ;
    /**
     * Document returned by the document picker. Its deDocumid is overwritten with the chosen
     * item's id, and that is the value sent as Dedocumid.
     */
    private Documento           documento                                           ;
    private ItemDocumento       itemDoc                                             ;
    private ProgressDialog      progressBar                                         ;
    private Validator           validator                                           ;
    private Spinner             spinnerForma                                        ;

    @NotEmpty (message = "Campo requerido")
    private EditText            documentoNum                                        ;
    @NotEmpty (message = "Campo requerido")
    private EditText            itemDocumento                                       ;
    @NotEmpty (message = "Campo requerido")
    private EditText            concepto                                            ;
    @NotEmpty (message = "Campo requerido")
    private EditText            saldo                                               ;
    @NotEmpty (message = "Campo requerido")
    private EditText            valor                                               ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documento_recibo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        // The intent must carry a serialized "recibo"; its terId, fecha and reciboId feed both
        // pickers and the save request.
        recibo = (Recibo) getIntent().getExtras().getSerializable("recibo");
        iniComponentes();
    }

    /**
     * Takes a View so it can serve as a click handler declared in the layout. It passes the
     * receipt's third-party id and date to the document picker.
     */
    public void filtroDocumento(View view)
    {
        Intent intent = new Intent(context, Activity_Filtro_Documentos.class);
        intent.putExtra("terId",recibo.terId);
        intent.putExtra("fecha",recibo.fecha);
        startActivityForResult(intent,CODIGO_ACTIVIDAD_DOCUMENTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing. Any other result code is read as a selection, so
        // both pickers must put their extra into the result.
        if (resultCode == RESULT_CANCELED){
            Toast.makeText(context, R.string.accion_cancelada, Toast.LENGTH_LONG).show();
        }
        else{
            switch (requestCode){
                case CODIGO_ACTIVIDAD_DOCUMENTO:
                    // A new document invalidates the previous item, so the item, concept, balance
                    // and value fields and the item-derived state are all cleared below.
                    documento = (Documento) data.getExtras().getSerializable("documento");
                    documentoNum.setText(documento.numero);

                    itemDoc = null;
                    itemDocumento.setText("");
                    concepto.setText("");
                    saldo.setText("");
                    valor.setText("");

                    // Cleared here and set only when an item is picked, so a save never carries an
                    // item id from a different document.
                    documento.deDocumid = "";
                    maxValueConc = "";
                    concId = "";
                    break;
                case CODIGO_ACTIVIDAD_ITEM:
                    // The item fills the form. The value field starts at salValD, the same figure
                    // stored as the maximum, so the default amount is the full amount owed.
                    itemDoc = (ItemDocumento) data.getExtras().getSerializable("item");
                    itemDocumento.setText(itemDoc.item);
                    concId = itemDoc.concId;
                    concepto.setText(itemDoc.conCodigo + " - " + itemDoc.conDescrip);
                    saldo.setText(itemDoc.salVal);
                    valor.setText(itemDoc.salValD);
                    maxValueConc = itemDoc.salValD;

                    // Links the save request to this specific document line through the item's id.
                    documento.deDocumid = itemDoc.deDocumId;

                    break;
            }
        }
    }

    public void filtroItemsDocumento(View view)
    {
        // The item picker needs a document number, so it opens only after a document has been
        // chosen; otherwise a toast asks for one.
        if (documento!=null)
        {
            Intent intent = new Intent(context, Activity_Filtro_Items_Documento.class);
            intent.putExtra("docNumero",documento.numero);
            intent.putExtra("fecha",recibo.fecha);
            intent.putExtra("reciboId",recibo.reciboId);
            startActivityForResult(intent,CODIGO_ACTIVIDAD_ITEM);
        }
        else
        {
            Toast.makeText(context, R.string.no_select_docum, Toast.LENGTH_LONG).show();
        }
    }

    public void agregarDocumentoReciboCaja()
    {
        // Validation reports its outcome through onValidationSucceeded or onValidationFailed on
        // this activity, which is registered as the listener in iniComponentes.
        validator.validate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.botton_guardar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            onBackPressed();
            finish();
            return true;
        }

        // The menu id is used as spelled in the menu resource.
        if (id == R.id.action_guradar)
        {
            agregarDocumentoReciboCaja();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void iniComponentes()
    {
        progressBar = Helper.createProgressBar(context);
        validator = new Validator(this);
        validator.setValidationListener(this);
        documentoNum = (EditText) findViewById(R.id.editText2_documento);
        // The document and item fields take no keyboard input; their text comes only from the
        // picker results.
        documentoNum.setInputType(InputType.TYPE_NULL);
        itemDocumento = (EditText) findViewById(R.id.editText_item_doc);
        itemDocumento.setInputType(InputType.TYPE_NULL);
        concepto = (EditText) findViewById(R.id.editText2_concepto);
        saldo = (EditText) findViewById(R.id.editText3_saldo);
        valor = (EditText) findViewById(R.id.editText4_valor);


        spinnerForma = (Spinner) findViewById(R.id.spinner_forma_pago_recibo);
        // Spinner entries come from an array resource; the save request sends only the text before
        // the first "-" of the selected entry.
        ArrayAdapter<CharSequence> adapterForma = ArrayAdapter.createFromResource(this, R.array.forma_pago_doc_recibo, android.R.layout.simple_spinner_item);
        adapterForma.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerForma.setAdapter(adapterForma);
    }

    @Override
    public void onValidationSucceeded()
    {
        // Both amounts are parsed as doubles and compared. For example, with a maximum of
        // "150000", a value of "150000" is saved, while "200000" shows the warning and sends
        // nothing.
        Double maximo = Double.parseDouble(maxValueConc);
        Double valorD = Double.parseDouble(valor.getText().toString());
        if (valorD<=maximo)
        {
            // The progress dialog is shown here and dismissed in AsyncCallWS.onPostExecute once
            // the save finishes.
            progressBar.show();
            new AsyncCallWS(GUARDAR_DOCUMENTO).execute();
        }
        else
        {
            Helper.sweetAlertWarning(context , "El valor digitado no puede ser mayor al valor de la deuda");
        }
    }

    @Override
    public void onValidationFailed(List<ValidationError> errores) {
        // Each failed rule is reported on its own view: an EditText gets an inline error and any
        // other view gets a toast.
        for (ValidationError error : errores) {
            View campo = error.getView();
            String mensaje = error.getCollatedErrorMessage(this);

            // Display error messages ;)
            if (campo instanceof EditText) {
                ((EditText) campo).setError(mensaje);
            } else {
                Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the receipt id, the item's document-line id, the concept, the typed value, the
     * payment-form code and the global user and client to GuardarDetalleReciboCaja. Returns true
     * once the reply text is stored in resultSOA; IO or XML parse failures are printed and give
     * false.
     */
    private Boolean guardarDocumentoSOA()
    {
        SoapObject request = new SoapObject("http://ws.example/","GuardarDetalleReciboCaja");
        request.addProperty("User", ((ApplicationTns) getApplication()).getGlbUsuario());
        request.addProperty("Reciboid", recibo.reciboId);
        request.addProperty("Dedocumid", documento.deDocumid);
        request.addProperty("Concid", concId);
        request.addProperty("Valor", valor.getText().toString());
        // For an entry such as "01 - Cash", split("-")[0].trim() sends "01".
        request.addProperty("FormaPago", spinnerForma.getSelectedItem().toString().split("-")[0].trim());
        request.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());
        SoapSerializationEnvelope envelope = Helper.getSoapSerializationEnvelope(request);
        HttpTransportSE androidHttpTransport = Helper.getHttpTransportSE(((ApplicationTns) getApplication()).getGlbFullUrlCloud());
        try
        {
            androidHttpTransport.call("http://ws.example/GuardarDetalleReciboCaja", envelope);
            SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
            resultSOA = resultsRequestSOAP.toString();
            return true;
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses the JSON reply. On success it shows the server message and reopens the receipt
     * detail; otherwise it shows the server's message in an error alert.
     */
    private void guardarDocumentoPost(Boolean success)
    {
        if (success)
        {
            try
            {
                JSONObject jObject = new JSONObject(resultSOA);
                if (jObject.getBoolean("success")){
                    String response = jObject.getString("response");
                    Toast.makeText(context, response, Toast.LENGTH_LONG).show();

                    // FLAG_ACTIVITY_CLEAR_TOP removes the screens above an existing receipt-detail
                    // screen in the task, and finish() drops this form. The detail screen can then
                    // be rebuilt for the same reciboId with the new line.
                    Intent intent = new Intent(context, Activity_Detalle_Recibo_Caja.class);
                    intent.putExtra("reciboId",recibo.reciboId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    String response = jObject.getString("response");
                    Helper.sweetAlertError(context,response);
                }


            } catch (JSONException e)
            {
                // A malformed reply is only printed and the form stays open with its values.
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One background task per operation; the operation key chosen at construction selects both the
     * service call and the result handler.
     */
    private class AsyncCallWS extends AsyncTask<String, Void, Boolean>
    {
        private String proceso;

        public AsyncCallWS(String proceso)
        {
            this.proceso = proceso;
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // With no connection the task returns false without calling the service, which ends in
            // the no-connection toast.
            if (!checkConnection(findViewById(android.R.id.content), false)) return false;
            switch (proceso){
                case GUARDAR_DOCUMENTO:
                    return guardarDocumentoSOA();
                default:
                    // Unknown operation keys do nothing and report failure.
                    return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Dismisses the shared progressBar shown in onValidationSucceeded before the result is
            // handled.
            progressBar.dismiss();
            switch (proceso){
                case GUARDAR_DOCUMENTO:
                    guardarDocumentoPost(result);
                    break;
            }
        }
    }
}

/*
 * Runs the first page of the new-tercero form. onCreateView inflates fragment_tercero1, and then
 * onActivityCreated binds the views, fills the two spinners from string-array resources and
 * switches between personal-name fields and a tax-name field according to the naturaleza choice.
 * The host calls guardarRevision1 to run Saripaar validation on the @NotEmpty identification
 * field. On success the fragment calls guardar() on the hosting Activity_Nuevo_Tercero; on failure
 * it marks each failing field. The host must be Activity_Nuevo_Tercero, or the cast in the success
 * callback throws ClassCastException.
 */
package com.pelmeria.tomapedidos;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import java.util.List;

public class Tercero1Fragment extends Fragment implements Validator.ValidationListener {

    public static final String TAG = "Tercero1Fragment";

    /**
     * Application context, assigned in onActivityCreated; it is null before that and is used for
     * adapters, error messages and toasts.
     */
    private Context context;

    public EditText fecha_exp, lugar_exp, nombre1, nombre2, apellido1, apellido2, nom_tributario;
    /**
     * Saripaar reads this annotation through the Validator, so it is the only field in this
     * fragment that validation checks.
     */
    @NotEmpty(message = "Campo requerido")
    public EditText num_identificacion;

    public Spinner spinner_naturaleza, spinner_tipo_doc;

    private ArrayAdapter<CharSequence> adapter1, adapter2;

    private Validator validator;

    private LinearLayout linearLayoutNom1,linearLayoutNom2,linearLayoutApellido1,linearLayoutApellido2,linearLayoutNomTributario;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so getView() already returns the inflated
        // layout when iniciarComponentes uses it.
        context = getActivity().getApplicationContext();
        iniciarComponentes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tercero1, container, false);
    }

    private void iniciarComponentes() {
        // The Validator is given this fragment so that it can find the annotated fields. Making
        // the fragment the listener routes the results to the two callbacks below.
        validator = new Validator(this);
        validator.setValidationListener(this);
        spinner_naturaleza = (Spinner) getView().findViewById(R.id.spinner_naturaleza);
        spinner_tipo_doc = (Spinner) getView().findViewById(R.id.spinner_tipo_doc);
        num_identificacion = (EditText) getView().findViewById(R.id.editText_num_identificacion);
        lugar_exp = (EditText) getView().findViewById(R.id.editText_lugar_exp);
        fecha_exp = (EditText) getView().findViewById(R.id.editText_fecha_exp);
        nombre1 = (EditText) getView().findViewById(R.id.editText_nombre_uno);
        nombre2 = (EditText) getView().findViewById(R.id.editText_nombre_dos);
        apellido1 = (EditText) getView().findViewById(R.id.editText_apellido_uno);
        apellido2 = (EditText) getView().findViewById(R.id.editText_apellido_dos);
        nom_tributario = (EditText) getView().findViewById(R.id.editText_nom_tributario);
        linearLayoutNom1 = (LinearLayout) getView().findViewById(R.id.linearLayout6);
        linearLayoutNom2 = (LinearLayout) getView().findViewById(R.id.linearLayout7);
        linearLayoutApellido1 = (LinearLayout) getView().findViewById(R.id.linearLayout8);
        linearLayoutApellido2 = (LinearLayout) getView().findViewById(R.id.linearLayout9);
        linearLayoutNomTributario = (LinearLayout) getView().findViewById(R.id.linearLayout10);
        // The naturaleza entries must start with a code followed by "-", because the selection
        // listener splits the text on that character.
        adapter1 = ArrayAdapter.createFromResource(context, R.array.naturaleza, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_naturaleza.setAdapter(adapter1);
        adapter2 = ArrayAdapter.createFromResource(context, R.array.tipo_documento, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_tipo_doc.setAdapter(adapter2);

        spinner_naturaleza.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Takes the text before the first "-" and trims it, so an entry "J - ..." yields
                // "J". Text without "-" is used whole. Codes other than N and J match neither case
                // and leave the layout unchanged. Android also calls this method for the spinner's
                // initial selection, so the visible fields are set from the first item.
                switch (spinner_naturaleza.getSelectedItem().toString().split("-")[0].trim()){
                    // A natural person shows the four name fields. The tax-name field is hidden
                    // and cleared so that a stale value is not saved.
                    case "N":{
                        linearLayoutNom1.setVisibility(View.VISIBLE);
                        linearLayoutNom2.setVisibility(View.VISIBLE);
                        linearLayoutApellido1.setVisibility(View.VISIBLE);
                        linearLayoutApellido2.setVisibility(View.VISIBLE);
                        linearLayoutNomTributario.setVisibility(View.GONE);
                        nom_tributario.setText("");
                        break;
                    }
                    // A legal entity does the reverse: the name fields are hidden and emptied, and
                    // only the tax-name field is shown.
                    case "J":{
                        linearLayoutNom1.setVisibility(View.GONE);
                        linearLayoutNom2.setVisibility(View.GONE);
                        linearLayoutApellido1.setVisibility(View.GONE);
                        linearLayoutApellido2.setVisibility(View.GONE);
                        linearLayoutNomTributario.setVisibility(View.VISIBLE);
                        nombre1.setText("");
                        nombre2.setText("");
                        apellido1.setText("");
                        apellido2.setText("");
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Entry point for the host activity. The result arrives through onValidationSucceeded or
     * onValidationFailed, not as a return value.
     */
    public void guardarRevision1() {
        validator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        ((Activity_Nuevo_Tercero) getActivity()).guardar();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error is shown inline on its EditText when the view is one; any other view gets a
        // long toast with the collated message instead.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(context);
            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}

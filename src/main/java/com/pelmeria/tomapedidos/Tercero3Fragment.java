/*
 * Runs the third page of the new-tercero form. It shows the user name from ApplicationTns as a
 * read-only vendedor field. It fills the material price-list spinner from a string-array resource
 * and the client-list spinner from the host's listas. Each selection is written into the host
 * Activity_Nuevo_Tercero's tercero object: the client list as a LISTAID looked up by position, and
 * the material list as the position number.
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
import android.widget.Spinner;

import org.json.JSONException;

public class Tercero3Fragment extends Fragment {

    public static final String TAG = "Tercero3Fragment";
    private ArrayAdapter<CharSequence> adapter1;
    private ArrayAdapter<String> adapter2;
    public EditText vendedor;
    public Spinner spinner_lista_mat, spinner_list_ter;
    private Context context;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        iniciarComponentes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tercero3, container, false);
    }

    private void iniciarComponentes() {
        vendedor = (EditText) getView().findViewById(R.id.editText_vendedor);
        spinner_lista_mat = (Spinner) getView().findViewById(R.id.spinner_lista_material);
        spinner_list_ter = (Spinner) getView().findViewById(R.id.spinner_lista_terceros);
        // The cast requires the application object to be ApplicationTns. If no user has been set,
        // the field shows empty text.
        vendedor.setText(((ApplicationTns) context.getApplicationContext()).getGlbUsuario());
        vendedor.setEnabled(false);
        adapter1 = ArrayAdapter.createFromResource(context, R.array.lista_precios, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_lista_mat.setAdapter(adapter1);
        // The spinner shows the host's listas in order, so its positions must match the indexes in
        // jsonArrayListas that the listener reads.
        adapter2 = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, ((Activity_Nuevo_Tercero) getActivity()).listas);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_list_ter.setAdapter(adapter2);

        spinner_list_ter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position indexes jsonArrayListas, and its trimmed LISTAID goes into
                // tercero.TerLista. A JSONException is printed and leaves TerLista unchanged.
                try {
                    ((Activity_Nuevo_Tercero) getActivity()).tercero.TerLista =
                            (((Activity_Nuevo_Tercero) getActivity()).jsonArrayListas.getJSONObject(position).optString("LISTAID").trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_lista_mat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((Activity_Nuevo_Tercero) getActivity()).tercero.MatLsita = "0";
                // The stored value always ends up as the position in text form: position 0 keeps
                // the "0" default, and position 2 gives "2".
                if (position != 0) {
                    ((Activity_Nuevo_Tercero) getActivity()).tercero.MatLsita =
                            String.valueOf(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}

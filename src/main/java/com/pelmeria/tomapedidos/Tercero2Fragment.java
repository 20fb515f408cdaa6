/*
 * Runs the second page of the new-tercero form. It inflates fragment_tercero2, binds the address,
 * phone and observation fields, and attaches listeners to the city, zone and classification
 * spinners. Each selection copies an ID from the matching JSONArray held by the host
 * Activity_Nuevo_Tercero into the host's tercero object. The spinner position is used directly as
 * the array index, so spinner items must be in the same order as the array entries.
 */
package com.pelmeria.tomapedidos;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONException;

public class Tercero2Fragment extends Fragment {

    public static final String TAG = "Tercero2Fragment";

    /**
     * Public so that the host activity can read the entered text directly when it saves.
     */
    public EditText direccion, telefono, observaciones;

    public Spinner spinner_ciudad, spinner_zona, spinner_clasif;

    private Context context;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity().getApplicationContext();
        iniciarComponentes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tercero2, container, false);
    }

    private void iniciarComponentes() {
        direccion = (EditText) getView().findViewById(R.id.editText_direccion);
        telefono = (EditText) getView().findViewById(R.id.editText_telefono);
        observaciones = (EditText) getView().findViewById(R.id.editText_observaciones);
        spinner_ciudad = (Spinner) getView().findViewById(R.id.spinner_ciudad);
        spinner_zona = (Spinner) getView().findViewById(R.id.spinner_zona);
        spinner_clasif = (Spinner) getView().findViewById(R.id.spinner_clasificacion);
        spinner_ciudad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing position 2 reads object 2 of jsonArrayCiudades, trims its CIUDANEID and
                // stores it in tercero.Ciudad. optString gives "" when the key is absent. An index
                // out of range throws JSONException, which is only printed, so Ciudad keeps its
                // previous value.
                try {
                    ((Activity_Nuevo_Tercero) getActivity()).tercero.Ciudad = (((Activity_Nuevo_Tercero) getActivity()).jsonArrayCiudades.
                            getJSONObject(i).optString("CIUDANEID").trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinner_zona.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same lookup as for the city spinner, with ZONAID from jsonArrayZonas going into
                // tercero.Zona.
                try {
                    ((Activity_Nuevo_Tercero) getActivity()).tercero.Zona = (((Activity_Nuevo_Tercero) getActivity()).jsonArrayZonas.
                            getJSONObject(i).optString("ZONAID").trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinner_clasif.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same lookup again, with CLASIFICAID from jsonArrayClasif going into
                // tercero.Clasificacion.
                try {
                    ((Activity_Nuevo_Tercero) getActivity()).tercero.Clasificacion = (((Activity_Nuevo_Tercero) getActivity()).jsonArrayClasif.
                            getJSONObject(i).optString("CLASIFICAID").trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
}

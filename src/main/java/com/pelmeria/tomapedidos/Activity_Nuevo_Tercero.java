package com.pelmeria.tomapedidos;

import org.json.JSONArray;

import model.Tercero;

// SKELETON: placeholder so the tree compiles; to be replaced by the real screen.
public class Activity_Nuevo_Tercero extends Activity_Base {
    Tercero tercero;
    JSONArray jsonArrayCiudades, jsonArrayZonas, jsonArrayClasif, jsonArrayListas;
    String[] listas;

    void guardar() {
    }
}

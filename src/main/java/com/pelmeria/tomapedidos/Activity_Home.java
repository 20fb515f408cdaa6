package com.pelmeria.tomapedidos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import util.CustomAdapter_Home;
import util.Helper;

/**
 * Main menu after login: the four sections, as in the bottom bar. Login finishes itself, so this
 * screen is the root of the task and the sections come back to it with CLEAR_TOP.
 */
public class Activity_Home extends Activity_Base {
    Context context;

    /** Position indexes both arrays, as in the section menus. */
    public static String[] menuNameList = {"Pedidos\n", "Facturación\n", "Recibos\n", "Reportes\n"};
    public static int[] menuImages = {R.drawable.ic_nav_pedidos, R.drawable.ic_nav_facturas, R.drawable.ic_nav_recibos, R.drawable.ic_nav_reportes};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;

        ListView lv = findViewById(R.id.ListView_home);
        lv.setAdapter(new CustomAdapter_Home(context, menuNameList, menuImages, "home"));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (menuNameList[position].trim()) {
                    case "Pedidos":
                        startActivity(new Intent(context, Activity_Content_Pedidos.class));
                        break;
                    case "Facturación":
                        startActivity(new Intent(context, Activity_Content_Facturacion.class));
                        break;
                    case "Recibos":
                        startActivity(new Intent(context, Activity_Content_Recibos.class));
                        break;
                    case "Reportes":
                        startActivity(new Intent(context, Activity_Content_Reportes.class));
                        break;
                }
            }
        });

        BottomNavigationView navigation = new Helper().getMenuBottomView(context, 0, findViewById(android.R.id.content));
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Class<?> destino = null;
                switch (item.getItemId()) {
                    case R.id.pedidos:
                        destino = Activity_Content_Pedidos.class;
                        break;
                    case R.id.facturas:
                        destino = Activity_Content_Facturacion.class;
                        break;
                    case R.id.recibos:
                        destino = Activity_Content_Recibos.class;
                        break;
                    case R.id.reportes:
                        destino = Activity_Content_Reportes.class;
                        break;
                }
                if (destino != null) {
                    Intent intent = new Intent(context, destino);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                return false;
            }
        });
    }
}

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
import android.widget.Toast;

import util.Constants;
import util.CustomAdapter_Home;
import util.Helper;

/**
 * Portfolio submenu: a client's account statement (chosen in Activity_Filtro_Tercero, which opens
 * Activity_Estado_Cartera) and the portfolio by age report.
 */
public class Activity_Content_Cartera extends Activity_Base {

    ListView lv;
    Context context;

    /** Labels pair with menuImages by index; the trailing newline is trimmed before matching. */
    public static String[] menuNameList = { Constants.ESTADO_CARTERA + "\n", Constants.CARTERA_EDADES + "\n" };
    public static int[] menuImages = { R.drawable.cartera1, R.drawable.analytics };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_cartera);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        iniComponentes();
    }

    private void iniComponentes() {
        lv = findViewById(R.id.ListView_cartera_home);
        lv.setAdapter(new CustomAdapter_Home(context, menuNameList, menuImages, Constants.DAD_HOME_REPORTES));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String item = menuNameList[position].trim();
                final Intent i = new Intent();
                switch (item) {
                    case Constants.ESTADO_CARTERA:
                        i.setClass(context, Activity_Filtro_Tercero.class);
                        i.putExtra("dad", Constants.DAD_ESTADO_CARTERA);
                        startActivity(i);
                        break;
                    case Constants.CARTERA_EDADES:
                        i.setClass(context, Activity_Reporte_Ventas.class);
                        i.putExtra("key", Constants.VENTAS_CARTERA);
                        startActivity(i);
                        break;
                    default:
                        Toast.makeText(context, "You Clicked " + item, Toast.LENGTH_LONG).show();
                }
            }
        });

        BottomNavigationView bottomNav = new Helper().getMenuBottomView(context, 3, findViewById(android.R.id.content));
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Class<?> destino = null;
                switch (item.getItemId()) {
                    case R.id.inicio: destino = Activity_Home.class; break;
                    case R.id.pedidos: destino = Activity_Content_Pedidos.class; break;
                    case R.id.facturas: destino = Activity_Content_Facturacion.class; break;
                    case R.id.recibos: destino = Activity_Content_Recibos.class; break;
                }
                if (destino != null) {
                    startActivity(new Intent(context, destino).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

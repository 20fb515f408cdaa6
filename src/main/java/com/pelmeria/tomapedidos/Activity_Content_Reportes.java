/*
 * Shows the reports menu as a list of titles with icons and opens the screen for the tapped entry.
 * The title and icon arrays are read in parallel by position. A tap trims the title and compares
 * it with constants from Constants; a title that matches none only shows a toast. A bottom
 * navigation bar built by Helper links to the home, orders, invoices and receipts screens, and the
 * action-bar up arrow acts as back.
 */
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

public class Activity_Content_Reportes extends Activity_Base {

    ListView lv;
    Context context;

    /**
     * Each title ends in a newline, which the adapter receives as is; the click handler trims it
     * before the switch, so a title opens a screen only if its trimmed text equals one of the
     * Constants cases.
     */
    public static String[] menuNameList = {
            "Ventas\n",
            "Cartera\n",
            "Recaudos\n",
            "Pedidos dia\n",
            "Tablas\n"
    };
    /**
     * Icon for the title at the same index; both arrays must keep the same length and order, or
     * titles and icons fall out of step.
     */
    public static int[] menuImages = {
            R.drawable.reportes1,
            R.drawable.cartera1,
            R.drawable.piggy_coins,
            R.drawable.calendar_time1,
            R.drawable.ic_tablas
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_reportes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        // Runs after setContentView because it looks up views by id in that layout.
        inicomponentes();
    }

    /*
   * Descripcion: Inicializa los componentes
   * */
    private void inicomponentes() {

        lv = (ListView) findViewById(R.id.ListView_reportes_home);
        lv.setAdapter(new CustomAdapter_Home(context, menuNameList, menuImages, Constants.DAD_HOME_REPORTES));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The trim turns "Cartera\n" into "Cartera" before the switch compares it with
                // each constant.
                final String item = menuNameList[position].trim();
                final Intent i = new Intent();
                switch (item) {
                    case Constants.GERENCIAL:
                        i.setClass(context, Activity_Report_Home.class);
                        startActivity(i);
                        break;
                    case Constants.CARTERA:
                        i.setClass(context, Activity_Content_Cartera.class);
                        startActivity(i);
                        break;
                    case Constants.RECAUDOS:
                        i.setClass(context, Activity_Content_Recaudos.class);
                        startActivity(i);
                        break;
                    case Constants.PEDIDOS_DIA:
                        i.setClass(context, Activity_Total_Ventas_Dia.class);
                        startActivity(i);
                        break;
                    case Constants.TABLAS:

                        i.setClass(context, Activity_Content_Tablas.class);
                        startActivity(i);

                        break;
                    // Reached when the trimmed title equals none of the constants, so a renamed
                    // title lands here instead of opening its screen.
                    default:
                        Toast.makeText(context, "You Clicked " + menuNameList[position].trim(), Toast.LENGTH_LONG).show();
                }
            }
        });

        Helper helper = new Helper();
        // Helper builds the bar inside the activity's root content view; the listener below
        // decides where each item goes.
        BottomNavigationView bottomNav = helper.getMenuBottomView(context, 3, findViewById(android.R.id.content));

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                Intent intent;

                switch (item.getItemId()) {
                    case R.id.inicio:
                        intent = new Intent(context, Activity_Home.class);
                        // CLEAR_TOP makes Android remove the activities stacked above an existing
                        // home screen instead of piling a new one over them.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case R.id.pedidos:
                        intent = new Intent(context, Activity_Content_Pedidos.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case R.id.facturas:
                        intent = new Intent(context, Activity_Content_Facturacion.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case R.id.recibos:
                        intent = new Intent(context, Activity_Content_Recibos.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                }
                // Returning false tells the bar not to mark the tapped item as selected; item ids
                // not listed above do nothing.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate arrives as android.R.id.home and is handled as a back
        // press.
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

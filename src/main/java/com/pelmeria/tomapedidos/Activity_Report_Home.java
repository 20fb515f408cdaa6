/*
 * Shows the sales report menu as a list: CustomAdapter_Report_Recaudos draws menuNameList and
 * menuImages side by side, position by position. A tap trims the label of that position and
 * switches on it. The plain daily-sales label opens its own screen. Labels that match one of the
 * Constants.VENTAS_* values all go to the same report screen, each carrying its key. A bottom
 * navigation bar from Helper leads to the other main sections. The context field is set in
 * onCreate before any listener can run, and both listeners read it.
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
import util.CustomAdapter_Report_Recaudos;
import util.Helper;

/**
 * Sales reports menu. Each key label opens Activity_Reporte_Ventas with that "key"; "Ventas dia"
 * opens the sales between two dates.
 */
public class Activity_Report_Home extends Activity_Base {
    /**
     * Set to the activity itself in onCreate. The item and navigation listeners use it to build
     * intents and toasts.
     */
    Context context;

    /** Labels are trimmed before matching and the keys travel as the "key" extra. */
    public static String[] menuNameList = { "Ventas dia\n", "dia\n", "mes\n", "vendedor\n", "prefijo\n", "ciudad\n",
            "zona\n", "cliente\n", "grupo\n" };
    /**
     * Parallel to menuNameList: the adapter reads both arrays with the same position. This array
     * must be at least as long and in the same order, or a row shows the wrong icon or getView
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int[] menuImages = { R.drawable.money, R.drawable.calendar_time1, R.drawable.calendar_time1,
            R.drawable.analytics, R.drawable.tag_show, R.drawable.pie_chart, R.drawable.pie_chart,
            R.drawable.ic_add_tercero, R.drawable.ic_extension };

    ListView lv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_home);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        // Runs after setContentView, because iniComponentes looks up views in that layout.
        iniComponentes();
    }

    private void iniComponentes() {
        lv = findViewById(R.id.ListView_report_home);
        lv.setAdapter(new CustomAdapter_Report_Recaudos(context, menuNameList, menuImages));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The trim removes the trailing line break, so "mes\n" becomes "mes" before it is
                // compared with the case labels.
                String selectedOption = menuNameList[position].trim();
                Intent intent = new Intent();
                switch (selectedOption) {
                    case "Ventas dia":
                        intent.setClass(context, Activity_Ventas_Dia.class);
                        startActivity(intent);
                        break;
                    // Case labels must be distinct compile-time constants, so none of these can
                    // equal "Ventas dia". A trimmed label that matches no case ends in the default
                    // toast.
                    case Constants.VENTAS_DIA:
                    case Constants.VENTAS_MES:
                    case Constants.VENTAS_VENDEDOR:
                    case Constants.VENTAS_PREFIJO:
                    case Constants.VENTAS_CIUDAD:
                    case Constants.VENTAS_ZONA:
                    case Constants.VENTAS_CLIENTE:
                    case Constants.VENTAS_GRUPO:
                        // The key is the trimmed label, for example "zona", not the displayed
                        // "zona\n".
                        intent.putExtra("key", selectedOption);
                        intent.setClass(context, Activity_Reporte_Ventas.class);
                        startActivity(intent);
                        break;
                    default:
                        Toast.makeText(context, "You Clicked " + selectedOption, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        // The bar is built by Helper over the activity's root content view, using the index 3.
        // Only the item listener is set here.
        BottomNavigationView navigation = new Helper().getMenuBottomView(context, 3, findViewById(android.R.id.content));
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Ids other than the four handled ones leave destino null, so nothing is started.
                Class<?> destino = null;
                switch (item.getItemId()) {
                    case R.id.inicio: destino = Activity_Home.class; break;
                    case R.id.pedidos: destino = Activity_Content_Pedidos.class; break;
                    case R.id.facturas: destino = Activity_Content_Facturacion.class; break;
                    case R.id.recibos: destino = Activity_Content_Recibos.class; break;
                }
                if (destino != null) {
                    // With FLAG_ACTIVITY_CLEAR_TOP, if the target is already in the task, the
                    // activities above it are finished instead of a second copy being stacked.
                    startActivity(new Intent(context, destino).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                // Returning false tells BottomNavigationView not to show the tapped item as
                // selected.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow was enabled in onCreate. Here it acts as back and then finishes the
        // activity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Shows a short menu of two master tables, articles and third parties, and opens the matching
 * screen when an entry is tapped. Titles and icons are paired by index, and the trimmed title is
 * matched against constants from Constants; an unmatched title only shows a toast. Opening the new
 * third-party form depends on demo, admin and permission flags read from ApplicationTns. A bottom
 * bar links to home, orders, invoices and receipts, and the up arrow acts as back.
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

public class Activity_Content_Tablas extends Activity_Base {

    ListView lv;
    Context context;

    /**
     * Two titles paired by index with the two icons below; the trailing newline is trimmed off
     * before matching.
     */
    public static String[] menuNameList = {
            "Articulos\n",
            "Terceros\n"
    };

    public static int[] menuImages = {
            R.drawable.ic_extension,
            R.drawable.ic_add_tercero
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content_tablas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;

        iniComponentes();
    }

    private void iniComponentes() {

        lv = (ListView) findViewById(R.id.ListView_tablas_home);
        lv.setAdapter(new CustomAdapter_Home(context, menuNameList, menuImages, Constants.DAD_HOME_REPORTES));

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Trimming removes the newline, so "Terceros\n" is compared as "Terceros".
                final String item = menuNameList[position].trim();
                final Intent i = new Intent();
                switch (item) {
                    case Constants.ARTICULOS:
                        i.setClass(context, Activity_Articulo.class);
                        startActivity(i);
                        break;
                    case Constants.TERCEROS:

                        // Access is denied in demo mode, for admin users, or when creating third
                        // parties is not enabled; only a non-demo, non-admin user with that
                        // permission reaches the form. For example, an admin who has the
                        // permission still gets the denial alert.
                        if (((ApplicationTns) getApplication()).getGlbDemo() || ((ApplicationTns) getApplication()).getGlbUserAdmin() || !((ApplicationTns) getApplication()).getGlbCrearTerceros()) {
                            Helper.showAlertPermisoDenegado(context);
                        } else {
                            i.setClass(context, Activity_Nuevo_Tercero.class);
                            startActivity(i);
                        }
                        break;
                    default:
                        // Runs only when the trimmed title matches no constant.
                        Toast.makeText(context, "You Clicked " + menuNameList[position].trim(), Toast.LENGTH_LONG).show();
                }
            }
        });

        //Cargar menu inicio - pedidos - facturas - recibos
        Helper helper = new Helper();
        BottomNavigationView bottomNav = helper.getMenuBottomView(context, 3, findViewById(android.R.id.content));

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                Intent intent;

                switch (item.getItemId()) {
                    case R.id.inicio:
                        intent = new Intent(context, Activity_Home.class);
                        // CLEAR_TOP removes the activities above an existing home screen in the
                        // back stack instead of stacking another one on top.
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
                // Returning false leaves the tapped item unmarked as selected; unlisted item ids
                // do nothing.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate is handled as a back press and then closes this screen.
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

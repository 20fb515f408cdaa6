/*
 * Shows the orders menu: a three-row ListView from the parallel arrays menuNameList and
 * menuImages, plus a bottom navigation bar for moving to other sections. A tap is dispatched by
 * its trimmed label against Constants to Activity_Nuevo_Pedido, Activity_Pedidos_Sin_Asentar or
 * Activity_Pedidos_Sin_Despachar. Only the first row checks ApplicationTns flags. onCreate sets
 * the layout before iniComponentes, which depends on findViewById.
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

public class Activity_Content_Pedidos extends Activity_Base {
    Context context;

    /**
     * Parallel to menuImages by index; the labels end in a newline that trim() removes before they
     * are compared with Constants.
     */
    public static String[] menuNameList = {"Nuevo pedido\n", "Pedidos sin asentar\n", "Pedidos sin facturar\n"};
    public static int[] menuImages = {R.drawable.pedido_add, R.drawable.pedido_sin_asentar, R.drawable.pedido_sin_facturar};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_pedidos);
        //activate Up Navigation Menu
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept as a field so the anonymous listeners can use this activity as their Context.
        context = this;

        iniComponentes();
    }

    private void iniComponentes() {

        // Unlike the billing screen, the ListView is local here, because only the listener set on
        // it needs it afterwards.
        ListView lv = findViewById(R.id.ListView_pedidos_home);

        CustomAdapter_Home customAdapter = new CustomAdapter_Home(context, menuNameList, menuImages, Constants.DAD_HOME_PEDIDOS);
        lv.setAdapter(customAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Matching is by text, so a label whose trimmed form no longer equals its
                // Constants value sends taps to the default Toast.
                String selectedOption = menuNameList[position].trim();
                Intent intent = new Intent();
                switch (selectedOption) {
                    case Constants.NUEVO_PEDIDO:

                        // Checks admin and demo only, with no blocking flag: a user who is neither
                        // admin nor demo is always let through.
                        if (!((ApplicationTns) getApplication()).getGlbUserAdmin()
                         && !((ApplicationTns) getApplication()).getGlbDemo() ) {

                            intent.setClass(context, Activity_Nuevo_Pedido.class);
                            // Passes "A" under the "action" extra to Activity_Nuevo_Pedido; this
                            // is the only extra any row in this menu sends.
                            intent.putExtra("action" ,"A");
                            startActivity(intent);

                        }else{
                            Helper.showAlertPermisoDenegado(context);
                        }

                        break;

                    case Constants.PEDIDOS_SIN_ASENTAR:
                        // Not gated, so this row opens for any user, as does the next one.
                        intent.setClass(context, Activity_Pedidos_Sin_Asentar.class);
                        startActivity(intent);
                        break;

                    case Constants.PEDIDOS_SIN_FACTURAR:
                        // The label mentions unbilled orders but the target is
                        // Activity_Pedidos_Sin_Despachar; keep the label and the Constants value
                        // in step if either changes.
                        intent.setClass(context, Activity_Pedidos_Sin_Despachar.class);
                        startActivity(intent);
                        break;

                    default:
                        Toast.makeText(context, "You Clicked " + menuNameList[position].trim(), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        //BOTTOM VIEW ====================
        Helper hp = new Helper();
        BottomNavigationView navigation = hp.getMenuBottomView(context,1,findViewById(android.R.id.content));
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Each target is started with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance in
                // the task is reused after clearing whatever sits above it. There is no case for
                // R.id.pedidos, so that item does nothing here.
                switch (item.getItemId()) {

                    case R.id.inicio:
                        Intent intent1 = new Intent(context, Activity_Home.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        break;

                    case R.id.facturas:
                        Intent intent3 = new Intent(context, Activity_Content_Facturacion.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent3);
                        break;

                    case R.id.recibos:
                        Intent intent4 = new Intent(context, Activity_Content_Recibos.class);
                        intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent4);
                        break;

                    case R.id.reportes:
                        Intent intent5 = new Intent(context, Activity_Content_Reportes.class);
                        intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent5);
                        break;
                }
                // A false return keeps BottomNavigationView from moving its selection to the
                // tapped item.
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles the Up arrow enabled in onCreate and consumes it with true; other items fall
        // through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

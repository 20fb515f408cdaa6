/*
 * Shows the cash-receipts menu: a three-row ListView from the parallel arrays menuNameList and
 * menuImages, plus a bottom navigation bar. A tap is dispatched by its trimmed label against
 * Constants to Activity_Nuevo_Recibo_Caja, Activity_Recibos_Sin_Asentar or
 * Activity_Recibos_Asentados. Only the first row is gated by ApplicationTns flags. It shares its
 * layout resource, list id and adapter constant with Activity_Content_Pedidos, so edits to that
 * layout affect both screens.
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

public class Activity_Content_Recibos extends Activity_Base  {
    Context context;

    /**
     * Index i pairs with menuImages[i]; the trailing newline is removed by trim() before each
     * label is compared with Constants.
     */
    public static String[] menuNameList = { "Nuevo recibo\n", "Recibos sin asentar\n", "Recibos asentados\n" };
    public static int[] menuImages = { R.drawable.recibo_caja_add, R.drawable.recibo_caja_edit, R.drawable.recibo_caja_show};

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates activity_content_pedidos, so R.id.ListView_pedidos_home below must keep
		// existing in that layout.
		setContentView(R.layout.activity_content_pedidos);
		//activate Up Navigation Menu
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept as a field so the anonymous listeners can use this activity as their Context.
        context = this;
        iniComponentes();
    }

    private void iniComponentes(){

        ListView lv = findViewById(R.id.ListView_pedidos_home);

        // The adapter reads the same array that onItemClick indexes, so a row position maps
        // directly to menuNameList[position].
        CustomAdapter_Home customAdapter = new CustomAdapter_Home(context, menuNameList, menuImages, Constants.DAD_HOME_PEDIDOS);
        lv.setAdapter(customAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                String selectedOption = menuNameList[position].trim();
                Intent intent = new Intent();
                switch (selectedOption) {
                    case Constants.NUEVO_RECIBO:

                        // Opens only when the user is not admin, not in demo mode and receipts are
                        // not blocked; any one of these flags being true shows the
                        // permission-denied alert.
                        if (!((ApplicationTns) getApplication()).getGlbUserAdmin()
                                && !((ApplicationTns) getApplication()).getGlbDemo()
                                &&  !((ApplicationTns) getApplication()).getGlbBloquearReciboCaja()) {

                            intent.setClass(context, Activity_Nuevo_Recibo_Caja.class);
                            startActivity(intent);

                        }else{
                            Helper.showAlertPermisoDenegado(context);
                        }
                        break;

                    // Not gated, so this row and the next open for any user.
                    case Constants.RECIBOS_SIN_ASENTAR:
                      intent.setClass(context, Activity_Recibos_Sin_Asentar.class);
                      startActivity(intent);
                      break;

                    case Constants.RECIBOS_ASENTADOS:
                        intent.setClass(context, Activity_Recibos_Asentados.class);
                        startActivity(intent);
                        break;

                    default:
                        // Reached only when the trimmed label equals none of the three constants.
                        Toast.makeText(context, "You Clicked " + menuNameList[position].trim(), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        //BOTTOM VIEW ====================
        Helper hp = new Helper();
        BottomNavigationView navigation = hp.getMenuBottomView(context,4,findViewById(android.R.id.content));
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Each case adds FLAG_ACTIVITY_CLEAR_TOP, so if the target is already in the task,
                // everything above it is finished rather than a duplicate being stacked. There is
                // no case for R.id.recibos, so that item does nothing here.
                switch (item.getItemId()) {

                    case R.id.inicio:
                        Intent intent1 = new Intent(context, Activity_Home.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       startActivity(intent1);
                        break;

                    case R.id.pedidos:
                        Intent intent2 = new Intent(context, Activity_Content_Pedidos.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent2);
                        break;

                    case R.id.facturas:
                        Intent intent3 = new Intent(context, Activity_Content_Facturacion.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent3);
                        break;

                    case R.id.reportes:
                        Intent intent5 = new Intent(context, Activity_Content_Reportes.class);
                        intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent5);
                        break;
                }
                // A false return stops BottomNavigationView from marking the tapped item as
                // selected.
                return false;
            }
        });
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	      // The Up arrow enabled in onCreate is handled here and consumed with true; any other
	      // item is passed to the superclass.
	      switch (item.getItemId()) {
		    case android.R.id.home: 
                  onBackPressed();
                  finish();
		      return true;
		  }
		  return super.onOptionsItemSelected(item);
	 }

}

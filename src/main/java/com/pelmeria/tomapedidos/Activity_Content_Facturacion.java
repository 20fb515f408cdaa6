/*
 * Shows the billing menu: a three-row ListView built from the parallel static arrays menuNameList
 * and menuImages, plus a bottom navigation bar for jumping to other sections. A tap on a row is
 * matched by its trimmed label against Constants and opens Activity_Nueva_Factura_Venta,
 * Activity_Factura_Sin_Asentar or Activity_Facturas. The first two rows are gated by flags read
 * from the ApplicationTns application object, and a blocked tap shows a permission-denied alert
 * instead. onCreate must set the layout before calling iniComponentes, since iniComponentes finds
 * its views with findViewById.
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

public class Activity_Content_Facturacion extends Activity_Base {
    Context context;

    /**
     * Index i here pairs with menuImages[i], so both arrays must keep the same length and order;
     * the trailing newline is removed by trim() in the click handler before the label is compared.
     */
    public static String[] menuNameList = { "Nueva factura\n", "Facturas sin asentar\n", "Facturas asentadas\n" };
	public static int[] menuImages = { R.drawable.tag_add, R.drawable.tag_edit, R.drawable.tag_show};

    ListView lv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_facturacion);
		//activate Up Navigation Menu
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Stored as a field so the anonymous listeners below can use this activity as their
        // Context.
        context = this;

        iniComponentes();
    }

    private void iniComponentes(){

        lv = findViewById(R.id.ListView_facturacion_home);

        // The adapter receives the same array the click handler indexes, so the position given to
        // onItemClick maps straight to menuNameList[position].
        CustomAdapter_Home customAdapter = new CustomAdapter_Home(context, menuNameList, menuImages, Constants.DAD_HOME_FACTURACION);
        lv.setAdapter(customAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

            // Dispatch is by label text, not position: if a trimmed label stops equalling its
            // Constants value, taps on that row fall to the default branch.
            String selectedOption = menuNameList[position].trim();
            Intent intent = new Intent();
            switch (selectedOption) {
                case Constants.NUEVA_FACTURA:
                    // Proceeds only when all three flags are false (not admin, not demo, billing
                    // not blocked); if any one is true, the alert is shown instead.
                    if (!((ApplicationTns) getApplication()).getGlbUserAdmin() && !((ApplicationTns) getApplication()).getGlbDemo()
                        && ! ((ApplicationTns) getApplication()).getGlbBloquearFacturacion() ) {

                            intent.setClass(context, Activity_Nueva_Factura_Venta.class);
                            startActivity(intent);

                    }else{
                        Helper.showAlertPermisoDenegado(context);
                    }
                    break;

                case Constants.FACTURAS_SIN_ASENTAR:
                    if (!((ApplicationTns) getApplication()).getGlbUserAdmin() && !((ApplicationTns) getApplication()).getGlbDemo()
                        && ! ((ApplicationTns) getApplication()).getGlbBloquearFacturacion() ) {

                            intent.setClass(context, Activity_Factura_Sin_Asentar.class);
                            startActivity(intent);

                    }else{
                        Helper.showAlertPermisoDenegado(context);
                    }
                    break;

                // No flag check here, so this row opens for any user.
                case Constants.FACTURAS_ASENTADAS:
                        intent.setClass(context, Activity_Facturas.class);
                        startActivity(intent);
                    break;

                default:
                    // Reached only when a trimmed label matches none of the three constants.
                    Toast.makeText(context, "You Clicked " + menuNameList[position].trim(), Toast.LENGTH_LONG).show();
                    break;
            }
            }
        });

        //BOTTOM VIEW ====================
        Helper hp = new Helper();
        BottomNavigationView navigation = hp.getMenuBottomView(context,2,findViewById(android.R.id.content));
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Every case adds FLAG_ACTIVITY_CLEAR_TOP, so if the target is already in the
                // task, the activities above it are finished instead of a new copy being stacked.
                // There is no case for R.id.facturas, so tapping that item does nothing here.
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

                    case R.id.recibos:
                        Intent intent3 = new Intent(context, Activity_Content_Recibos.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent3);
                        break;

                    case R.id.reportes:
                        Intent intent4 = new Intent(context, Activity_Content_Reportes.class);
                        intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent4);
                        break;
                }

                // Returning false tells BottomNavigationView not to mark the tapped item as
                // selected, so the highlighted item does not move.
                return false;
            }
        });
    }


    	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	      // The Up arrow enabled in onCreate arrives as android.R.id.home and is consumed by
	      // returning true; any other item goes to the superclass.
	      switch (item.getItemId()) {
		    case android.R.id.home:
			    onBackPressed();
			    finish();
		  	    return true;
		  }
		  return super.onOptionsItemSelected(item);
	 }
}

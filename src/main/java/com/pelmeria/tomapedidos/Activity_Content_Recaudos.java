/*
 * Shows the collections menu: a ListView fed by the parallel arrays menuNameList and menuImages
 * through CustomAdapter_Report_Recaudos, plus a bottom navigation bar. A tap is matched by its
 * trimmed label against Constants. One row opens Activity_Recaudo_Dia, and the other two both open
 * Activity_Reporte_Recaudos, passing the label so that screen can tell which report was asked for.
 * No row checks ApplicationTns flags.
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

public class Activity_Content_Recaudos extends Activity_Base {
    Context context;

    /**
     * Labels here are plain lower-case words because the second and third are sent on as an extra
     * value after trim(); for example, "prefijo\n" becomes "prefijo".
     */
    public static String[] menuNameList = { "Recaudos dia\n", "prefijo\n", "concepto\n" };
	public static int[] menuImages = { R.drawable.money, R.drawable.pie_chart, R.drawable.analytics};
    	
    ListView lv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_recaudos);
		//activate Up Navigation Menu
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept as a field so the anonymous listeners can use this activity as their Context.
        context = this;

        iniComponentes();
    }

    private void iniComponentes(){

        lv = findViewById(R.id.ListView_recaudos_home);

        // Unlike the other menus, this adapter takes no parent constant, only the context and the
        // two arrays.
        CustomAdapter_Report_Recaudos customAdapter = new CustomAdapter_Report_Recaudos(context, menuNameList, menuImages);
        lv.setAdapter(customAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The trimmed label is both the switch key and, for two cases, the extra value, so
                // editing a label changes what Activity_Reporte_Recaudos receives.
                String selectedOption = menuNameList[position].trim();
                Intent intent = new Intent();
                switch (selectedOption) {
                    case Constants.RECAUDOS_DIA:
                        intent.setClass(context, Activity_Recaudo_Dia.class);
                        startActivity(intent);
                      break;
                    // Fall-through is intentional: both constants share one branch and differ only
                    // in the "key" extra they send.
                    case Constants.RECAUDOS_PREFIJO:
                    case Constants.RECAUDOS_CONCEPTO:

                        intent.putExtra("key", selectedOption); // 'prefijo' or 'concepto'
                        intent.setClass(context, Activity_Reporte_Recaudos.class);
                        startActivity(intent);
                        break;

                    default:
                        // Reached only when the trimmed label matches none of the three constants.
                        Toast.makeText(context, "You Clicked " + menuNameList[position].trim(), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        //BOTTOM VIEW ====================
        Helper hp = new Helper();
        BottomNavigationView navigation = hp.getMenuBottomView(context,3,findViewById(android.R.id.content));
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Every case uses FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the task is
                // brought forward after the activities above it are finished. There is no case for
                // R.id.reportes, so that item is ignored here.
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

                    case R.id.recibos:
                        Intent intent4 = new Intent(context, Activity_Content_Recibos.class);
                        intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent4);
                        break;
                }
                // Returning false leaves the current selection in the bottom bar unchanged.
                return false;
            }
        });
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		  // Consumes the Up arrow enabled in onCreate by returning true; every other item is left
		  // to the superclass.
		  switch (item.getItemId()) {
		    case android.R.id.home:
			  onBackPressed();
			  finish();
		      return true;
		  }
		  return super.onOptionsItemSelected(item);
	 }

}

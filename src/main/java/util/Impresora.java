/*
 * Shows a printing dialog that lists the device's paired Bluetooth printers, connects the chosen
 * one through a TftnsESCPOS instance and hands the document to the matching Impresion routine.
 * showDialogImprimir binds the dialog's views, fills the spinner from the bonded-device set, then
 * wires two buttons: connect stores the chosen device's address in macAddress, and print passes
 * that address and the shared printer object on. The printer object and macAddress live on this
 * instance, so the connect and print handlers of one dialog share one connection. SendCmd is a
 * static helper that retries a failed command once after reopening the connection.
 */
package util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.solveVel.tftnsESCPOS.TftnsESCPOS;
import com.pelmeria.cloud.R;
import com.pelmeria.tomapedidos.ApplicationTns;

import java.util.ArrayList;
import java.util.Set;

import model.EncabezadoImpresion;
import model.Kardex;
import model.RecaudoDia;
import model.Recibo;

public class Impresora extends Activity{

	/**
	 * Single printer connection reused by both button handlers of this instance and passed into
	 * each Impresion call.
	 */
	private TftnsESCPOS PrinterTFTNS;
	/**
	 * Address of the last connect attempt's result: empty until a connect succeeds, and set back
	 * to empty when a later connect fails.
	 */
	private String macAddress;
	private Button bConectar, bImprimir;
	/**
	 * Kept as a field so the connect button walks the very set that filled the spinner, which
	 * keeps spinner position i aligned with the i-th device of the set.
	 */
	private Set<BluetoothDevice> pairedDevices;
	private ArrayList<String> nombresBT;
	private Spinner spinnerBT;
	private BluetoothAdapter mBluetoothAdapter;
	
	public Impresora(){
		PrinterTFTNS = new TftnsESCPOS();
		macAddress = "";
	}
	
	/**
	 * Returns the default adapter, first asking the user to enable Bluetooth when it is off. It
	 * does not wait for that on the UI thread; the paired printers are listed once it is on.
	 */
	public BluetoothAdapter getBluetoothAdapter(Context context){
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
		if(!bta.isEnabled())
		{
			context.startActivity(enableBtIntent);
		}
		return bta;
	}
	
	public void showDialogImprimir(final Context context, final Object objeto, 
								   final ArrayList<CustomObject> objectsListView,
								   final EncabezadoImpresion encabezado, 
								   final String tipo) {
		 
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.dialog_imprimir, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		this.spinnerBT = (Spinner) view.findViewById(R.id.spinnerBT);
		this.bConectar = (Button) view.findViewById(R.id.button1);
		this.bImprimir =  (Button) view.findViewById(R.id.button2);
		// Must run after spinnerBT is bound above, because it fills and preselects that spinner.
		getDispositivosBluetoothEmparejados(context);
		
		bConectar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The result overwrites the stored address, so after a failed attempt any print
				// call receives an empty address.
				macAddress = ConectarImpresora(context, PrinterTFTNS, mBluetoothAdapter, pairedDevices, spinnerBT);
				// Saving the selected name lets the next dialog preselect this printer when
				// getDispositivosBluetoothEmparejados compares names.
				if (!macAddress.isEmpty()) {
					((ApplicationTns) context.getApplicationContext()).setGlbNombreImpresora(spinnerBT.getSelectedItem().toString());
				}
			}
		});
		
		bImprimir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	boolean imprimir = false;
                // tipo chooses both the routine and the cast of objeto: Kardex for FV and PV,
                // Recibo for RC, RecaudoDia for RD and VD; any other code leaves imprimir false
                // and prints nothing.
                switch (tipo) {
                    case "FV":
                        imprimir = Impresion.ImprimirFactura(context, encabezado, (Kardex) objeto, objectsListView, PrinterTFTNS, macAddress);
                        break;
                    case "PV":
                        imprimir = Impresion.ImprimirPedido(context, encabezado, (Kardex) objeto, objectsListView, PrinterTFTNS, macAddress);
                        break;
                    case "RC":
                        imprimir = Impresion.ImprimirRecibo(context, encabezado, (Recibo) objeto, objectsListView, PrinterTFTNS, macAddress);
                        break;
                    case "RD":
                        imprimir = Impresion.ImprimirRecaudo(context, encabezado, (RecaudoDia) objeto, PrinterTFTNS, macAddress);
                        break;
                    case "VD":
                        imprimir = Impresion.ImprimirVentasDia(context, encabezado, (RecaudoDia) objeto, PrinterTFTNS, macAddress);
                        break;
                }
				// The dialog stays open after a failed print, so the user can connect again and
				// retry with the same data.
				if (imprimir) {
					dialog.dismiss();
				}
            }
        });
		dialog.show();
	}
	
	private void getDispositivosBluetoothEmparejados(Context context) {
		int i = 0;
		int posicion = 0;
		nombresBT = new ArrayList<>();
		String nombreImpresoraGuardado = ((ApplicationTns) context.getApplicationContext()).getGlbNombreImpresora();
		// A separate Impresora is built only to reach getBluetoothAdapter; the adapter is kept in
		// the field for the connect button to check.
		mBluetoothAdapter =  new Impresora().getBluetoothAdapter(context);
		pairedDevices = mBluetoothAdapter.getBondedDevices();
		//Obtener Impresoras emparejadas
		for (BluetoothDevice bt : pairedDevices) {
			// If several paired names equal the saved one, the last match wins; with no match
			// posicion stays 0 and the first printer is preselected.
			if (bt.getName().equals(nombreImpresoraGuardado)) {
				posicion = i;
			}
			nombresBT.add(bt.getName());
			i++;
		}
		//Llenar spinner con la lista de las impresoras emparejadas
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, nombresBT);
		spinnerBT.setAdapter(spinnerArrayAdapter);
		spinnerBT.setSelection(posicion);
	}
	
	/**
	 * Tries the command on the current connection first and, if that send fails, reopens by
	 * macAddress and sends once more. Example: first send false, reopen true, second send true
	 * returns true. A failed reopen shows a toast and returns false, and any exception also
	 * returns false.
	 */
	public static boolean SendCmd(Context context, TftnsESCPOS printerTFTNS, String comando, String macAddress) {
		try {
			if (printerTFTNS.SendCmd(comando)) {
				return true;
			} else {
				if (printerTFTNS.OpenBTPrinter(macAddress)) {
					if (printerTFTNS.SendCmd(comando)) {
						return true;
					} else {
						return false;
					}
				} else {
					Toast.makeText(context, R.string.desconect_impresora, Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception ex) {
			return false;
		}
		
		return false;
	}
	
	public String ConectarImpresora(Context context, TftnsESCPOS printerTFTNS, BluetoothAdapter bta,
									Set<BluetoothDevice> pairedDevices, Spinner spinnerBT) {
		int i = 0;
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		String macAddress = "";
		if(!bta.isEnabled())
		{
			// Asked without waiting: OpenBTPrinter below refuses while Bluetooth is off, and the
			// user connects again once it is on.
			context.startActivity(enableBtIntent);
		}
		// An empty spinner reports -1 (INVALID_POSITION), which matches no loop index, so
		// macAddress stays empty and the open below receives an empty address.
		int selectedIndex = spinnerBT.getSelectedItemPosition();
		for(BluetoothDevice bt : pairedDevices){
			if (selectedIndex == i) {
				macAddress=bt.getAddress();
				 break;
			 }
			i++;
		}
		
		try{
			// Only the success branch returns the address for the caller to store; the refusal
			// branch and the exception branch both end with an empty string.
			if(printerTFTNS.OpenBTPrinter(macAddress)){
				Toast.makeText(context.getApplicationContext(), R.string.conect_impresora, Toast.LENGTH_SHORT).show();				
				return  macAddress;
			}
			else
			{
				Toast.makeText(context.getApplicationContext(), R.string.no_conect_impresora, Toast.LENGTH_SHORT).show();
				return "";
			}
		}catch(Exception e){
			Toast.makeText(context.getApplicationContext(), "Catch 2: "+e.toString(), Toast.LENGTH_SHORT).show();			
		}
		return "";		
	 }
}

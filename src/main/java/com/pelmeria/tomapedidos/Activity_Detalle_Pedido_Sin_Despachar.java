/*
 * Shows one order that has not been dispatched: it takes the order id from the launching intent,
 * fetches the order summary through a SOAP call on a background task, and fills header text views
 * and an article list. Both SOAP calls write the raw JSON reply into the shared field resultSOA,
 * and the matching post handler parses it on the UI thread. Printing needs loaded articles. The
 * first print request fetches and caches the print header through a second call, then re-enters
 * showImprimirPedido. Each task shows the progress dialog before it starts, and its post handler
 * dismisses it.
 */
package com.pelmeria.tomapedidos;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import model.EncabezadoImpresion;
import model.Kardex;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import util.CustomAdapter_Articulos_Pedido;
import util.CustomObject;
import util.Helper;
import util.Impresora;

@SuppressWarnings("All")
public class Activity_Detalle_Pedido_Sin_Despachar extends Activity_Base {
	/**
	 * Process keys that AsyncCallWS switches on in both the background and the post step, so each
	 * run pairs one loader with its own handler.
	 */
	private static final String CARGAR_INFORMACION = "cargar_informacion";
	private static final String CARGAR_EMCABEZADOS = "cargar_encabezados";
	/**
	 * Stays null until a successful summary load; showImprimirPedido treats null or empty as "no
	 * articles".
	 */
	private ArrayList<CustomObject> objectsListView;
	private ProgressDialog progressBar;
	private Context context;

	private Kardex pedido;
	/**
	 * Written by whichever SOAP loader ran last and read by the post handler of the same task.
	 */
	private String resultSOA;
	/**
	 * Cached print header. While it is null, the next print request fetches it instead of
	 * printing.
	 */
	private EncabezadoImpresion encabezado = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detalle_pedido_sin_despachar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Only the id is known here. The intent must carry the "vKardexid" extra, and the
		// remaining fields are filled by cargarInformacionPost.
		pedido = new Kardex();
		pedido.vKardexid = getIntent().getExtras().getString("vKardexid");

		context = this;
		progressBar = Helper.createProgressBar(context);

		runThread(CARGAR_INFORMACION);
	}

	/**
	 * Hands over the current pedido object, which carries the header fields only after the summary
	 * load has succeeded.
	 */
	public void showMaestroPedido(View v) {
		Intent intent = new Intent(this, Activity_Maestro_Pedido.class);
		intent.putExtra("pedido", pedido);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The print menu is inflated only for users who are neither admin nor demo; otherwise the
		// screen has no menu items, so the imprimir case cannot be reached.
		if (!((ApplicationTns) getApplication()).getGlbUserAdmin()
				&& !((ApplicationTns) getApplication()).getGlbDemo()) {
			getMenuInflater().inflate(R.menu.menu_pedido_asentado, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			finish();
			return true;
		case R.id.imprimir:
			showImprimirPedido();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showImprimirPedido() {
		// Guards against printing before the summary has loaded or when the order has no articles.
		if (objectsListView != null && objectsListView.size() > 0) {
			if (encabezado == null) {
				// The first print request fetches and caches the header; its handler then opens
				// the print dialog.
				runThread(CARGAR_EMCABEZADOS);
			} else {
				// "PV" matches the Tipo sent when the header was fetched.
				new Impresora().showDialogImprimir(context, pedido,
						objectsListView, encabezado, "PV");
			}
		} else {
			Helper.sweetAlertWarning(context,"El pedido no tiene articulos");
		}
	}

	/**
	 * Called on the UI thread, so the dialog shows before the background work starts.
	 */
	private void runThread(String proces) {
		progressBar.show();
		new AsyncCallWS(proces).execute();
	}

	@SuppressLint("StaticFieldLeak")
	private class AsyncCallWS extends AsyncTask<String, Void, Boolean> {

		private String proces;

		public AsyncCallWS(String proces) {
			this.proces = proces;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			// Without a connection, this returns false without calling the service, and the post
			// handler then shows the no-connection toast.
			if (!checkConnection(findViewById(android.R.id.content), false)) {
				return result;
			}
			switch (proces) {
			case CARGAR_INFORMACION:
				result = cargarInformacionSOA();
				break;
			case CARGAR_EMCABEZADOS:
				result = cargarEncabezadosSOA();
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, which is why view updates and toasts live in the post
			// handlers and not in the SOAP methods.
			switch (proces) {
			case CARGAR_INFORMACION:
				cargarInformacionPost(result);
				break;
			case CARGAR_EMCABEZADOS:
				cargarEncabezadosPost(result);
				break;
			}
		}
	}

	/**
	 * Sends the order id, user and client code. It returns true only when the call succeeds and
	 * the response is a primitive, whose text is the JSON kept in resultSOA.
	 */
	private Boolean cargarInformacionSOA() {
		String Usuario = ((ApplicationTns) getApplication()).getGlbUsuario();
		SoapObject SOAPRequest = new SoapObject("http://tomapedidos.tns.net.co/",
				"GetResumenPedidoFactura");
		SOAPRequest.addProperty("vKardexid", pedido.vKardexid);
		SOAPRequest.addProperty("User", Usuario);
		SOAPRequest.addProperty("Cliente",
				((ApplicationTns) getApplication()).getGlbCodigoCliente());

		SoapSerializationEnvelope soapEnvelope = Helper
				.getSoapSerializationEnvelope(SOAPRequest);
		String urlCloud = ((ApplicationTns) getApplication()).getGlbFullUrlCloud();
		HttpTransportSE httpTransport = Helper.getHttpTransportSE(urlCloud);
		try {
			httpTransport.call("http://tomapedidos.tns.net.co/GetResumenPedidoFactura", soapEnvelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) soapEnvelope
					.getResponse();
			resultSOA = resultsRequestSOAP.toString();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void cargarInformacionPost(Boolean result) {
		progressBar.dismiss();
		if (result) {
			try {
				JSONObject jsonObject = new JSONObject(resultSOA);
				Boolean success = jsonObject.getBoolean("success");
				if (success) {
					JSONArray info = jsonObject.optJSONArray("response");
					// A fresh list replaces any earlier one, so reloading does not duplicate
					// articles.
					objectsListView = new ArrayList<>();
					objectsListView.clear();

					// The last element holds the order header; the rest are the articles
					int nArticulos = info.length()-1;
					for (int i = 0; i < nArticulos; i++) {
						JSONObject itemObject = info.getJSONObject(i);
						CustomObject customObject = new CustomObject();
						// optString yields an empty string for a missing key, so absent fields
						// show blank instead of failing the load.
						customObject.prop1 = itemObject.optString("NomArticulo");
						customObject.prop2 = itemObject.optString("CanLista");
						customObject.prop3 = itemObject.optString("PrecioLista");
						customObject.prop4 = itemObject.optString("Descuento");
						customObject.prop5 = itemObject.optString("ParcVta");
						customObject.prop6 = itemObject.optString("DeKardexid");
						objectsListView.add(customObject);
					}

					JSONObject kardexObject = info.getJSONObject(nArticulos);
					pedido.NIT = kardexObject.optString("NIT");
					pedido.CodPedido = kardexObject.optString("CodPedido");
					pedido.NomCliente = kardexObject.optString("NomCliente");
					pedido.NomVendedor = kardexObject.optString("NomVendedor");
					pedido.Fecha = kardexObject.optString("Fecha");
					pedido.FechaEntrega = kardexObject.optString("FechaEntrega");
					pedido.FormaPago = kardexObject.optString("FormaPago");
					pedido.PlazoDias = kardexObject.optString("PlazoDias");
					pedido.FechaVence = kardexObject.optString("FechaVence");
					pedido.Observaciones = kardexObject.optString("Observaciones");
					pedido.Apartado = kardexObject.optString("Apartado");
					pedido.Base = kardexObject.optString("Base");
					pedido.IVA = kardexObject.optString("IVA");
					pedido.Total = kardexObject.optString("Total");
					pedido.Facturado = kardexObject.optString("Facturado");
					pedido.SaldoSinFacturar = kardexObject.optString("SaldoPorFacturar");
					pedido.DirecTercero = kardexObject.optString("DirecTercero");

					TextView textViewCodFactura = findViewById(R.id.textView_numfactura);
					textViewCodFactura.setText(pedido.CodPedido);

					TextView textNomCliente = findViewById(R.id.textView_nom_cliente);
					textNomCliente.setText(pedido.NomCliente);

					TextView textFecha = findViewById(R.id.textView_fecha);
					textFecha.setText(pedido.Fecha);

					TextView textFechaEntrega = findViewById(R.id.textView_disponible);
					textFechaEntrega.setText(pedido.FechaEntrega);

					TextView textBase = findViewById(R.id.textView_valor_base);
					// Amounts are shown exactly as the server sends them, only prefixed with "$".
					textBase.setText("$" + pedido.Base);

					TextView textValorIva = findViewById(R.id.textView_valor_iva);
					textValorIva.setText("$" + pedido.IVA);

					TextView textTotal = findViewById(R.id.textView_total);
					textTotal.setText("$" + pedido.Total);

					CustomAdapter_Articulos_Pedido adapter = new CustomAdapter_Articulos_Pedido(context, objectsListView);
					ListView listview = findViewById(R.id.listView_articulos_pedido);
					listview.setAdapter(adapter);
					// The list is only attached after a successful parse, so a failed load leaves
					// it empty.
					registerForContextMenu(listview);
				} else {
					// When success is false, "response" holds a message string instead of an
					// array.
					String response = jsonObject.getString("response");
					Toast.makeText(context, response, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		} else {
			Toast.makeText(context, R.string.no_conexion_servidor, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks for the print headers and footers of type "PV". The request does not include the order
	 * id, so one fetch serves any print of this screen.
	 */
	private Boolean cargarEncabezadosSOA() {
		String user = ((ApplicationTns) getApplication()).getGlbUsuario();
		SoapObject SOAPRequest = new SoapObject("http://tomapedidos.tns.net.co/",
				"GetEncabezadosPies");
		SOAPRequest.addProperty("User", user);
		SOAPRequest.addProperty("Tipo", "PV");
		SOAPRequest.addProperty("Cliente", ((ApplicationTns) getApplication()).getGlbCodigoCliente());

		SoapSerializationEnvelope soapEnvelope = Helper.getSoapSerializationEnvelope(SOAPRequest);
		String urlCloud = ((ApplicationTns) getApplication()).getGlbFullUrlCloud();
		HttpTransportSE httpTransport = Helper.getHttpTransportSE(urlCloud);
		try {
			httpTransport.call(
					"http://tomapedidos.tns.net.co/GetEncabezadosPies",
					soapEnvelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) soapEnvelope.getResponse();
			resultSOA = resultsRequestSOAP.toString();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void cargarEncabezadosPost(Boolean result) {
		progressBar.dismiss();
		if (result) {
			try {
				JSONObject jsonObject = new JSONObject(resultSOA);
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					JSONObject info = jsonObject.getJSONObject("response");
					// Once encabezado is set, re-entering showImprimirPedido takes the branch that
					// opens the print dialog.
					encabezado = Helper.getEncabezadoPedido(info);
					showImprimirPedido();
				} else {
					String response = jsonObject.getString("response");
					Toast.makeText(context, response, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		} else {
			// Shown when doInBackground returned false, either from the connection check or from a
			// failed SOAP call.
			Toast.makeText(context, R.string.no_conexion_servidor,
					Toast.LENGTH_LONG).show();
		}
	}
}

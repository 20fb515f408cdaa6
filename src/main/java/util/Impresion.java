/*
 * Builds fixed-width plain-text slips (invoice, order, receipt and daily summaries) and sends each
 * one to a printer through Impresora.SendCmd, returning whatever that call reports. Each public
 * method reads the user description from the ApplicationTns application context and stamps the
 * current date and time. It then calls getEmcabezadoPie to refill the shared static encabezado and
 * pie fields, and concatenates header, data rows, totals and footer into one string. Rows are laid
 * out for 32 columns: text is cut at fixed lengths and amounts are right-aligned with repeat.
 * getEmcabezadoPie must run before the body is assembled, because the body reads the two static
 * fields it rewrites.
 */
package util;

import android.app.Activity;
import android.content.Context;

import com.solveVel.tftnsESCPOS.TftnsESCPOS;
import com.pelmeria.tomapedidos.ApplicationTns;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import model.EncabezadoImpresion;
import model.Kardex;
import model.RecaudoDia;
import model.Recibo;

/**
 * Every member is static, so callers print without creating an instance.
 */
public class Impresion extends Activity {

	static final char ESC = (char) 27;
	/**
	 * Line feed ends every printed row; the serial-number rows use "\n", which is the same
	 * character.
	 */
	static final char LF = (char) 10;
	static final String negrita = "";
	static final String centrado = "";
	static final String inicioSimple = "";
	static final String cierre = "";
	/**
	 * Thirty-two dashes, the paper width that every truncation and padding calculation below is
	 * measured against.
	 */
	static final String lineaSeparador = "--------------------------------";
	/**
	 * This field and pie are filled by getEmcabezadoPie and read by the print method that called
	 * it; each call resets both first, so a previous document's header or footer never carries
	 * over.
	 */
	private static String encabezado = "";
	private static String pie = "";

	
	public static boolean ImprimirFactura(Context pContext, EncabezadoImpresion pEncabezado, Kardex mKardex,
										   ArrayList<CustomObject> detalle, TftnsESCPOS printerTFTNS, String macAddress){
			String descripUsuario = ((ApplicationTns) pContext.getApplicationContext()).getGlbDescripUsuario();
			// When this application flag is set, an observation row is added below the seller row.
			boolean imprimirObservaciones = ((ApplicationTns) pContext.getApplicationContext()).getGlbImpObservFact();

			Calendar c = Calendar.getInstance();
			// Date and time come from the device clock at the moment of printing, not from the
			// document being printed.
			String sDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
			String sTime = new SimpleDateFormat("").format(c.getTime());

			getEmcabezadoPie(pEncabezado, "");

			// The prefix "OBSERV: " is 8 characters; a note over 24 is cut to 23, so a
			// 30-character note prints as 31 columns, while exactly 24 characters is kept whole
			// and fills all 32.
			String otrosDatos = imprimirObservaciones
					? "OBSERV: " + (mKardex.Observaciones.length() > 24 ? mKardex.Observaciones.substring(0, 23) : mKardex.Observaciones) + LF
					: "";

			// Each label plus its cut text fits one 32-column row: "CLIENTE: " is 9 characters and
			// a name over 23 is cut to 22; the NIT row has no label and is cut to 26 when over 27.
			String body = (encabezado)+ cierre      +"NÚMERO: "  + (mKardex.CodPedido.replace("", "")) + LF
					+ "FECHA: "      + (sDate) + " HORA: " + (sTime) + LF
					+ "CLIENTE: "    + (mKardex.NomCliente.length()>23 ? mKardex.NomCliente.substring(0, 22):  mKardex.NomCliente) + LF
					+            (mKardex.NIT.length()>27 ? mKardex.NIT.substring(0, 26):  mKardex.NIT)  + LF
					+ "VENDED: " + (descripUsuario.length()>24 ? descripUsuario.substring(0, 23):  descripUsuario)  + LF
					+ otrosDatos
					+ "CANT      V. UNIT          TOTAL" + LF
					+ lineaSeparador;

			// Each detail object prints as a description row, cut to 31 characters, then an
			// amounts row aligned under the CANT / V. UNIT / TOTAL header.
			for(CustomObject obj: detalle){
				String serialLote = "";

				if(mKardex.Gimpseriallote){
					// When the kardex flag is set, getProp8 is split on commas and each piece
					// printed on its own row, so "A1,B2" adds two rows after the item.
					for(String item: obj.getProp8().split(",")){
						serialLote = serialLote +item+"\n";
					}
				}

				// The amounts row has two blocks: getProp2 left with getProp3 right-aligned to
				// column 17, then getProp5 right-aligned in the next 15 columns. Example: "3" and
				// "1.500" get 11 spaces between them, and "4.500" gets 10 spaces before it,
				// totalling 32.
				body = body    + (obj.getProp1().length()>31 ? obj.getProp1().substring(0, 31): obj.getProp1()) + LF
						+       obj.getProp2() + (repeat(" ", 17-(obj.getProp2().length() + obj.getProp3().length())))
						+ obj.getProp3()  + (repeat(" ",  15-obj.getProp5().length() ))
						+ obj.getProp5()
						+ LF
						+ serialLote
				;
			}

			// The cut value is written back into mKardex, so the caller's object keeps the
			// shortened payment description (14 characters when it was longer than 15) after
			// printing.
			mKardex.DescriptFormapagoDFP = (mKardex.DescriptFormapagoDFP.length()>15 ? mKardex.DescriptFormapagoDFP.substring(0, 14): mKardex.DescriptFormapagoDFP);

			// Each amount is right-aligned by padding to a fixed width: the 4-letter BASE label
			// plus 28 columns, then widths of 29 and 27 for IVA and Total; the payment row puts
			// the description on the left and Total ending at column 32.
			body += lineaSeparador + LF
					+"BASE" + (repeat(" ", 28- mKardex.Base.length()) + mKardex.Base  )
					+ "" + (repeat(" ", 29- mKardex.IVA.length()) + mKardex.IVA )
					+ "" + (repeat(" ", 27- mKardex.Total.length()) + mKardex.Total )
					+ "" + (mKardex.DescriptFormapagoDFP
					+ (repeat(" ", 32-(mKardex.DescriptFormapagoDFP.length()+mKardex.Total.length())) + mKardex.Total) )  +LF

					+ pie;

			// Returns SendCmd's result unchanged; nothing is retried here.
			return Impresora.SendCmd(pContext, printerTFTNS,body,macAddress);
		}

	/**
	 * Same layout as ImprimirFactura but without observations or serial rows; it adds a DIREC
	 * address row and cuts the client name to 21 characters when it is over 22.
	 */
	public static boolean ImprimirPedido(Context pContext, EncabezadoImpresion pEncabezado, Kardex mKardex,
										  ArrayList<CustomObject> detalle, TftnsESCPOS printerTFTNS, String macAddress){

		String descripUsuario = ((ApplicationTns) pContext.getApplicationContext()).getGlbDescripUsuario();

		Calendar c = Calendar.getInstance();
		String sDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
		String sTime = new SimpleDateFormat("").format(c.getTime());

		getEmcabezadoPie(pEncabezado, "");

		String body = (encabezado)+ cierre      +"NÚMERO: "  + (mKardex.CodPedido) + LF
				+ "FECHA: "      + (sDate) + " HORA: " + (sTime) + LF
				+ ""    + (mKardex.NomCliente.length()>22 ? mKardex.NomCliente.substring(0, 21):  mKardex.NomCliente) + LF
				+            (mKardex.NIT.length()>27 ? mKardex.NIT.substring(0, 26):  mKardex.NIT)  + LF
				+ "DIREC: "      + (mKardex.DirecTercero.length()>25 ? mKardex.DirecTercero.substring(0, 24):  mKardex.DirecTercero) +  LF
				+ "VENDED: "     + (descripUsuario.length()>24 ? descripUsuario.substring(0, 23):  descripUsuario)  + LF
				+ "CANT      V. UNIT          TOTAL" + LF
				+ lineaSeparador;

		for(CustomObject obj: detalle){
			body = body    + (obj.getProp1().length()>31 ? obj.getProp1().substring(0, 31): obj.getProp1()) + LF
					+       obj.getProp2() + (repeat(" ", 17-(obj.getProp2().length() + obj.getProp3().length())))
					+ obj.getProp3()  + (repeat(" ",  15-obj.getProp5().length() ))
					+ obj.getProp5()
					+ LF
			;
		}

		// The footer carries only base, IVA and total; unlike the invoice, there is no
		// payment-method row.
		body += lineaSeparador + LF
				+"BASE" + (repeat(" ", 28- mKardex.Base.length()) + mKardex.Base  )
				+ "" + (repeat(" ", 29- mKardex.IVA.length()) + mKardex.IVA )
				+ "" + (repeat(" ", 27- mKardex.Total.length()) + mKardex.Total )
				+ pie;

		return Impresora.SendCmd(pContext, printerTFTNS,body,macAddress);
	}

	/**
	 * Prints a payment receipt listing the documents paid; ImpDetalle adds a detail row, verSaldo
	 * a balance row and ImpCopia a second full copy.
	 */
	public static boolean ImprimirRecibo(Context pContext, EncabezadoImpresion pEncabezado,
										 Recibo recibo, ArrayList<CustomObject> listado, TftnsESCPOS printerTFTNS, String macAddress){

		String descripUsuario = ((ApplicationTns) pContext.getApplicationContext()).getGlbDescripUsuario();

		Calendar c = Calendar.getInstance();
		String sDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
		String sTime = new SimpleDateFormat("").format(c.getTime());

		getEmcabezadoPie(pEncabezado, "");

		// "DETALL: " is 8 characters, so a detail over 24 is cut to 23 to stay within 32 columns.
		String concepto = recibo.ImpDetalle ?
				"DETALL: " + (recibo.detalle.length()>24 ? recibo.detalle.substring(0, 23):  recibo.detalle) + LF : "";

		String body = (encabezado)+ cierre      +"NÚMERO: "  + (recibo.numero) + LF
				+ "FECHA: "      + (sDate) + " HORA: " + (sTime) + LF
				+ "CLIENTE: "    + (recibo.nomCliente.length()>23 ? recibo.nomCliente.substring(0, 22):  recibo.nomCliente) + LF
				+            (recibo.nit.length()>27 ? recibo.nit.substring(0, 26):  recibo.nit)  + LF
				+ "COBRAD: " + (descripUsuario.length()>24 ? descripUsuario.substring(0, 23):  descripUsuario)  + LF
				+ "CONCEPTO: " + LF
				+ "ABONO/CANCELACION DE DOCUMENTOS" + LF
				+ concepto
				+ "DOCUM                      TOTAL" + LF
				+ lineaSeparador;

		for(CustomObject obj: listado){
			// The document text is cut to 18 when over 19, and the padding uses that same cut
			// length so getProp5 still ends at column 32. Example: "FV-1001" and "250.000", both 7
			// characters, get 18 spaces between them.
			body = body    + (obj.getProp1().length()>31 ? obj.getProp1().substring(0, 31): obj.getProp1()) + LF
					+       (obj.getProp2().length()>19 ? obj.getProp2().substring(0, 18): obj.getProp2()) +
					(repeat(" ", 32-((obj.getProp2().length()>19 ? 18 : obj.getProp2().length()) +  obj.getProp5().length() ) ))
					+ obj.getProp5()
					+ LF
			;
		}

		// "SALDO" plus 27 columns keeps the balance ending at column 32, level with NETO (4 plus
		// 28).
		String netoSaldo = recibo.verSaldo ?
				("SALDO" + (repeat(" ", 27- recibo.saldo.length()) + recibo.saldo)) + "\n" : "";

		body = body + lineaSeparador + LF
				+"NETO" + (repeat(" ", 28- recibo.neto.length()) + recibo.neto )
				+ "" + (repeat(" ", 27- recibo.total.length()) + recibo.total  ) + "\n"
				+ netoSaldo
				+  "" + pie;

		// The copy repeats everything, header and footer included, and both copies go out in a
		// single SendCmd call.
		if (recibo.ImpCopia)
			body = body + "" + body;

		return Impresora.SendCmd(pContext, printerTFTNS, body, macAddress);
	}

	/**
	 * Daily collection summary with a date range, document count and amount followed by a
	 * signature area; it prints no detail list.
	 */
	public static boolean ImprimirRecaudo(Context pContext, EncabezadoImpresion pEncabezado,
										   RecaudoDia recaudoDia, TftnsESCPOS printerTFTNS, String macAddress){

		String descripUsuario = ((ApplicationTns) pContext.getApplicationContext()).getGlbDescripUsuario();

		Calendar c = Calendar.getInstance();
		String sDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
		String sTime = new SimpleDateFormat("").format(c.getTime());

		getEmcabezadoPie(pEncabezado, "");

		String part1 = (encabezado)
				+ "FECHA: " + sDate + " HORA: " + (sTime) + LF
				+ lineaSeparador
				+ "COBRAD: " + (descripUsuario.length()>24 ? descripUsuario.substring(0, 23): descripUsuario) + LF
				+ lineaSeparador;

		// Labels and padded values each total 32 columns: "FECHA DESDE:" is 12 plus 20, "NUM.
		// DOC:" 9 plus 23, "TOTAL DOC:" 10 plus 22. The closing separators leave a gap above
		// FIRMA.
		String part2 = "FECHA DESDE:" + (repeat(" ", 20- recaudoDia.fecDesde.length())  + recaudoDia.fecDesde)  +LF
				+ "FECHA HASTA:"+(repeat(" ", 20- recaudoDia.fecHasta.length()) + recaudoDia.fecHasta )+  LF
				+ "NUM. DOC:"
				+ (repeat(" ", 23- recaudoDia.cantidad.length()) + recaudoDia.cantidad )
				+ LF
				+ "TOTAL DOC:" + (repeat(" ", 22- recaudoDia.monto.length()) ) + recaudoDia.monto
				+ LF + lineaSeparador + LF + "" + LF+ lineaSeparador
				+ "FIRMA" + LF
				+ "" + centrado + LF;

		String body = part1 + part2 +pie;

		return Impresora.SendCmd(pContext, printerTFTNS, body, macAddress);
	}

	/**
	 * Mirrors ImprimirRecaudo with a seller row and TOTAL FAC; fecDesde, fecHasta, cantidad and
	 * monto of the RecaudoDia are padded to the same widths.
	 */
	public static boolean ImprimirVentasDia(Context pContext, EncabezadoImpresion pEncabezado, RecaudoDia recaudoDia,
											TftnsESCPOS printerTFTNS, String macAddress){

		String descripUsuario = ((ApplicationTns) pContext.getApplicationContext()).getGlbDescripUsuario();

		Calendar c = Calendar.getInstance();
		String sDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
		String sTime = new SimpleDateFormat("").format(c.getTime());

		getEmcabezadoPie(pEncabezado, "");

		String part1 = (encabezado)
				+ "FECHA: " + sDate + " HORA: " + (sTime) + LF
				+ lineaSeparador
				+ "VENDED: " + (descripUsuario.length()>24 ? descripUsuario.substring(0, 23): descripUsuario) + LF
				+ lineaSeparador;

		String part2 = "FECHA DESDE:" + (repeat(" ", 20- recaudoDia.fecDesde.length())  + recaudoDia.fecDesde)  +LF
				+ "FECHA HASTA:"+(repeat(" ", 20- recaudoDia.fecHasta.length()) + recaudoDia.fecHasta )+  LF
				+ ""
				+ (repeat(" ", 23- recaudoDia.cantidad.length()) + recaudoDia.cantidad )
				+ LF
				+ "TOTAL FAC:" + (repeat(" ", 22- recaudoDia.monto.length()) ) + recaudoDia.monto
				+ LF + lineaSeparador + LF + "" + LF+ lineaSeparador
				+ "FIRMA" + LF
				+ "" + centrado + LF;

		String body = part1 + part2 + pie;

		return Impresora.SendCmd(pContext, printerTFTNS, body, macAddress);
	}

	//-----------------------------------------------------------------------------
	// Lectura del encabezado y pie del acuse.
	//-----------------------------------------------------------------------------
	private static void getEmcabezadoPie(EncabezadoImpresion pEncabezado, String tipo){

		// The title comes from a chain of tests on tipo in which each later match overwrites
		// facPed, so the last matching assignment decides the title.
		String facPed = tipo.equals("") ? "FACTURA DE VENTA" : "";
		facPed = tipo.equals("") ? "PEDIDO DE VENTA" : facPed;
		facPed = tipo.equals("") ? "RECIBO DE CAJA" : facPed;
		facPed = tipo.equals("") ? "RESUMEN RECAUDO" : facPed;
		facPed = tipo.equals("") ? "RESUMEN VENTAS" : facPed;

		// Header rows are added in order from encab1 to encab5. Each is skipped when null or empty
		// and cut to 31 characters when longer than 32, and the title is appended after them.
		encabezado = "";
		if(pEncabezado.encab1!=null) if(!pEncabezado.encab1.isEmpty())
			encabezado = encabezado    +centrado+ (pEncabezado.encab1.length()>32 ? pEncabezado.encab1.substring(0, 31): pEncabezado.encab1) +centrado + LF;
		if(pEncabezado.encab2!=null) if(!pEncabezado.encab2.isEmpty())
			encabezado = encabezado    + (pEncabezado.encab2.length()>32 ? pEncabezado.encab2.substring(0, 31): pEncabezado.encab2) + LF;
		if(pEncabezado.encab3!=null) if(!pEncabezado.encab3.isEmpty())
			encabezado = encabezado    + (pEncabezado.encab3.length()>32 ? pEncabezado.encab3.substring(0, 31): pEncabezado.encab3) + LF;
		if(pEncabezado.encab4!=null) if(!pEncabezado.encab4.isEmpty())
			encabezado = encabezado    + (pEncabezado.encab4.length()>32 ? pEncabezado.encab4.substring(0, 31): pEncabezado.encab4) + LF;
		if(pEncabezado.encab5!=null) if(!pEncabezado.encab5.isEmpty())
			encabezado = encabezado    + (pEncabezado.encab5.length()>32 ? pEncabezado.encab5.substring(0, 31): pEncabezado.encab5) + LF;
		encabezado = encabezado + "" + (facPed) + "";

		// Footer rows pie1 to pie12 follow the same rules: null or empty values add nothing,
		// values longer than 32 are cut to 31, and every kept row ends with a line feed.
		pie = "";
		if(pEncabezado.pie1!=null) if(!pEncabezado.pie1.isEmpty())
			pie = pie    + (pEncabezado.pie1.length()>32 ? pEncabezado.pie1.substring(0, 31): pEncabezado.pie1) + LF;
		if(pEncabezado.pie2!=null) if(!pEncabezado.pie2.isEmpty())
			pie = pie    + (pEncabezado.pie2.length()>32 ? pEncabezado.pie2.substring(0, 31): pEncabezado.pie2) + LF;
		if(pEncabezado.pie3!=null) if(!pEncabezado.pie3.isEmpty())
			pie = pie    + (pEncabezado.pie3.length()>32 ? pEncabezado.pie3.substring(0, 31): pEncabezado.pie3) + LF;
		if(pEncabezado.pie4!=null) if(!pEncabezado.pie4.isEmpty())
			pie = pie    + (pEncabezado.pie4.length()>32 ? pEncabezado.pie4.substring(0, 31): pEncabezado.pie4) + LF;
		if(pEncabezado.pie5!=null) if(!pEncabezado.pie5.isEmpty())
			pie = pie    + (pEncabezado.pie5.length()>32 ? pEncabezado.pie5.substring(0, 31): pEncabezado.pie5) + LF;
		if(pEncabezado.pie6!=null) if(!pEncabezado.pie6.isEmpty())
			pie = pie    + (pEncabezado.pie6.length()>32 ? pEncabezado.pie6.substring(0, 31): pEncabezado.pie6) + LF;
		if(pEncabezado.pie7!=null) if(!pEncabezado.pie7.isEmpty())
			pie = pie    + (pEncabezado.pie7.length()>32 ? pEncabezado.pie7.substring(0, 31): pEncabezado.pie7) + LF;
		if(pEncabezado.pie8!=null) if(!pEncabezado.pie8.isEmpty())
			pie = pie    + (pEncabezado.pie8.length()>32 ? pEncabezado.pie8.substring(0, 31): pEncabezado.pie8) + LF;
		if(pEncabezado.pie9!=null) if(!pEncabezado.pie9.isEmpty())
			pie = pie    + (pEncabezado.pie9.length()>32 ? pEncabezado.pie9.substring(0, 31): pEncabezado.pie9) + LF;
		if(pEncabezado.pie10!=null) if(!pEncabezado.pie10.isEmpty())
			pie = pie    + (pEncabezado.pie10.length()>32 ? pEncabezado.pie10.substring(0, 31): pEncabezado.pie10) + LF;
		if(pEncabezado.pie11!=null) if(!pEncabezado.pie11.isEmpty())
			pie = pie    + (pEncabezado.pie11.length()>32 ? pEncabezado.pie11.substring(0, 31): pEncabezado.pie11) + LF;
		if(pEncabezado.pie12!=null) if(!pEncabezado.pie12.isEmpty())
			pie = pie    + (pEncabezado.pie12.length()>32 ? pEncabezado.pie12.substring(0, 31): pEncabezado.pie12) + LF;
		pie = (pie) + "";
	}

	//---------------------------------------------------
	// Funciones de manejo de cadenas (ancho de papel).
	//---------------------------------------------------
	private static String repeat(String c, int n){
		// A text wider than its column gets no padding rather than a negative count.
		return new String(new char[Math.max(n, 0)]).replace("", c);
	}
}

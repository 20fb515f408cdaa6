/*
 * Holds the SOAP action strings for the web service calls, each built by appending an operation
 * name to one of two namespace prefixes. Entries under NAMESPACE cover orders, invoices, receipts,
 * stock, third parties and reports, while the client-control entries cover company details,
 * configuration, users and control login. The class contains only static constants and no
 * behaviour.
 */
package util;

public final class Routes {

	/**
	 * Acciones SOAP de los servicios web
	 */
	private final static String NAMESPACE = "http://orders.example/";
	/**
	 * Second prefix, used only by the five SOAP_ACTION_CLIENT_CONTROL constants at the end of the
	 * class.
	 */
	private final static String NAMESPACE_CLIENT_CONTROL = "http://clientcontrol.example/";

	/**
	 * Concatenation adds no separator, so each prefix must keep its trailing slash: the action is
	 * the prefix followed directly by the operation name, here NAMESPACE then Login. Being
	 * compile-time constants, these values are inlined into the classes that read them, so after
	 * editing one every calling class must be recompiled.
	 */
	public static final String SOAP_ACTION_LOGIN = NAMESPACE+"Login";
	public static final String SOAP_ACTION_GET_ESTADO_CARTERA = NAMESPACE+"GetEstadoCartera";
	public static final String SOAP_ACTION_GET_FILTRAR_TERCERO = NAMESPACE+"GetFiltrarTercero";
	public static final String SOAP_ACTION_GET_CONCEPTOS = NAMESPACE+"GetAllConceptos";
	public static final String SOAP_ACTION_GET_FORMAS_PAGO = NAMESPACE+"GetFormasPago";
	public static final String SOAP_ACTION_GET_FILTRAR_DOCUMENTOS = NAMESPACE+"GetFiltrarDocumentos";
	/**
	 * Constant names and suffixes are spelled independently; only the quoted suffix ends up in the
	 * action string, so renaming a constant leaves the value unchanged.
	 */
	public static final String SOAP_ACTION_ELEMINAR_CONCEPTO_RECIBO = NAMESPACE+"EliminarDetalleReciboCaja";
	public static final String SOAP_ACTION_GET_ITEMS_DOCUMENTO = NAMESPACE+"GetItemForDocumentos";
	public static final String SOAP_ACTION_GET_BODEGAS = NAMESPACE+"GetBodegas";
	public static final String SOAP_ACTION_GET_LOTES = NAMESPACE+"GetLotes";
	public static final String SOAP_ACTION_GUARDAR_KARDEX = NAMESPACE+"GuardarKardex";
	public static final String SOAP_ACTION_GET_FILTRAR_FORMASPAGOKARDEX = NAMESPACE+"GetFormasPagoKardex";
	public static final String SOAP_ACTION_GET_FILTRAR_ARTICULOS_PEDIDO = NAMESPACE+"GetArticulos";
	public static final String SOAP_ACTION_GUARDAR_ARTICULO_PEDIDO = NAMESPACE+"GuardarDetallePedido";
	public static final String SOAP_ACTION_GET_FILTROS_REPORT = NAMESPACE+"GetFiltrosReport";
	public static final String SOAP_ACTION_TOTAL_PEDIDOS_VENTAS_DIA = NAMESPACE+"TotalPedidosVentaDia";
	/**
	 * The suffix is used exactly as written, and editing it changes the action value for every
	 * caller of this constant.
	 */
	public static final String SOAP_ACTION_TOTAL_FACTURAS_VENTAS_DIA = NAMESPACE+"TotalFcturasVentaDia";
	public static final String SOAP_ACTION_TOTAL_RECAUDOS_DIA = NAMESPACE+"TotalRecaudosDia";
	public static final String SOAP_ACTION_GET_FACTURAS_ASENTADAS = NAMESPACE+"GetFacturasAsentadas";
	/**
	 * The expression spans two lines but still yields one constant, NAMESPACE followed by the
	 * quoted suffix.
	 */
	public static final String SOAP_ACTION_GUARDAR_ALL_ITEMS_POR_DOCUMENTO =
	NAMESPACE+"GuardarAllItemsPorDocumento";
	public static final String SOAP_ACTION_GET_ENCABEZADOS = NAMESPACE+"GetEncabezadosPies";
	public static final String SOAP_ACTION_GET_ALL_PREFIJOS = NAMESPACE+"GetAllPrefijosForUser";
	public static final String SOAP_ACTION_ASENTAR_FACTURA = NAMESPACE+"AsentarFacturaVenta";
	public static final String SOAP_ACTION_ASENTAR_PEDIDO = NAMESPACE+"AsentarPedido";
	public static final String SOAP_ACTION_INSERTAR_TERCERO = NAMESPACE+"InsertarTercero";
	public static final String SOAP_ACTION_GET_FILTROS_TERCERO = NAMESPACE+"GetFiltrosCrearTercero";
	public static final String SOAP_ACTION_GET_RESUMEN_PEDIDO_FACTURA = NAMESPACE+"GetResumenPedidoFactura";
	public static final String SOAP_ACTION_ELEMINAR_ARTICULO_PEDIDO = NAMESPACE+"EliminarDetallePedido";
	public static final String SOAP_ACTION_GET_PEDIDOS_SIN_DESPACHAR = NAMESPACE+"GetPedidosSinDespachar";
	public static final String SOAP_ACTION_GET_KARDEX_SIN_ASENTAR = NAMESPACE+"GetKardexSinAsentar";
	public static final String SOAP_ACTION_GUARDAR_ARTICULO_PEDIDO_SIMPLE = NAMESPACE+"GuardarDetallePedidoSimple";
	public static final String SOAP_ACTION_GUARDAR_CONCEPTO_RECIBO_CAJA = NAMESPACE+"GuardarConceptoReciboCaja";
	public static final String SOAP_ACTION_GUARDAR_RECIBO_CAJA = NAMESPACE+"GuardarReciboCaja";
	public static final String SOAP_ACTION_GUARDAR_DOCUMENTO_RECIBO_CAJA = NAMESPACE+"GuardarDetalleReciboCaja";
	public static final String SOAP_ACTION_GET_RESUMEN_RECIBO = NAMESPACE+"GetResumenReciboCaja";
	public static final String SOAP_ACTION_GET_RECIBOS_SIN_ASENTAR = NAMESPACE+"GetRecibosSinAsentar";
	public static final String SOAP_ACTION_GUARDAR_FORMAPAGO_KARDEX = NAMESPACE+"GuardarFormapagoKardex";
	public static final String SOAP_ACTION_GET_RECIBOS_ASENTADOS = NAMESPACE+"GetRecibosAsentados";
	public static final String SOAP_ACTION_REPORTE_CARTERA_EDADES = NAMESPACE+"ReporteCarteraPorEdades";
	public static final String SOAP_ACTION_REPORTE_VENTAS = NAMESPACE+"ReporteVentas";
	public static final String SOAP_ACTION_REPORTE_RECAUDO = NAMESPACE+"ReporteRecaudos";
	/**
	 * From here on the prefix switches to NAMESPACE_CLIENT_CONTROL, so these actions fall under a
	 * different namespace from every entry above.
	 */
	public static final String SOAP_ACTION_CLIENT_CONTROL_GET_DETALLE_EMPRESA =
	NAMESPACE_CLIENT_CONTROL+"GetDetalleEmpresa";
	public static final String SOAP_ACTION_CLIENT_CONTROL_GUARDAR_CONFIGURACION =
	NAMESPACE_CLIENT_CONTROL+"GuardarConfiguracionGeneral";
	public static final String SOAP_ACTION_CLIENT_CONTROL_GUARDAR_USUARIO =
	NAMESPACE_CLIENT_CONTROL+"GuardarUsuario";
	public static final String SOAP_ACTION_CLIENT_CONTROL_LOGIN =
	NAMESPACE_CLIENT_CONTROL+"ControlLogin";
	public static final String SOAP_ACTION_CLIENT_CONTROL_LOGIN_CONFIGURACION =
	NAMESPACE_CLIENT_CONTROL+"ControlLoginConfiguracion";

}

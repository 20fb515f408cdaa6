package com.pelmeria.tomapedidos;

/**
 * The user's unposted invoices; a row opens the invoice detail. Loading, filtering and rows are
 * those of Activity_Pedidos_Sin_Asentar.
 */
public class Activity_Factura_Sin_Asentar extends Activity_Pedidos_Sin_Asentar {
    public Activity_Factura_Sin_Asentar() {
        tipo = "FV";
        detalle = Activity_Detalle_Factura_Venta.class;
        titulo = R.string.titulo_facturas_sin_asentar;
    }
}

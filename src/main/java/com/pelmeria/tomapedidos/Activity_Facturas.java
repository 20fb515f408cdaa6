package com.pelmeria.tomapedidos;

/**
 * The user's posted invoices (GetFacturasAsentadas, no Tipo); a row opens the posted detail.
 * Loading, filtering and rows are those of Activity_Pedidos_Sin_Asentar.
 */
public class Activity_Facturas extends Activity_Pedidos_Sin_Asentar {
    public Activity_Facturas() {
        metodo = "GetFacturasAsentadas";
        tipo = null;
        detalle = Activity_Detalle_Factura_Asentada.class;
        titulo = R.string.titulo_facturas_asentadas;
    }
}

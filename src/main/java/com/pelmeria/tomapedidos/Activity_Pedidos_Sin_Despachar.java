package com.pelmeria.tomapedidos;

/**
 * Posted orders with a balance not yet invoiced. A row opens the undispatched-order detail, where
 * the order is printed. Loading, filtering and rows are those of Activity_Pedidos_Sin_Asentar.
 */
public class Activity_Pedidos_Sin_Despachar extends Activity_Pedidos_Sin_Asentar {
    public Activity_Pedidos_Sin_Despachar() {
        metodo = "GetPedidosSinDespachar";
        tipo = null;
        detalle = Activity_Detalle_Pedido_Sin_Despachar.class;
        titulo = R.string.titulo_pedidos_sin_despachar;
    }
}

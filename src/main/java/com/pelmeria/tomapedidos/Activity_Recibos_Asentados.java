package com.pelmeria.tomapedidos;

/**
 * Settled cash receipts (printing settles and locks a receipt). A row opens its read-only detail.
 * Loading and rows are those of Activity_Recibos_Sin_Asentar.
 */
public class Activity_Recibos_Asentados extends Activity_Recibos_Sin_Asentar {
    public Activity_Recibos_Asentados() {
        metodo = "GetRecibosAsentados";
        detalle = Activity_Detalle_Recibo_Caja_Asentado.class;
    }
}

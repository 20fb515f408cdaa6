/*
 * Serializable record of public String fields and four boolean flags, with no methods.
 */
package model;

import java.io.Serializable;

public class Recibo implements Serializable {

    public String codPrefijo;
    public String numero;
    public String reciboId;
    public String fecha;
    public String total;
    public String terId;
    public String nomCliente;
    public String nit;
    public String detalle;
    public String nomCobrador;
    /**
     * These three flags start false like any unset boolean field, and impreso below is set to
     * false explicitly; all the Strings start null.
     */
    public boolean ImpDetalle;
    public boolean ImpCopia;
    public boolean verSaldo;
    public String saldo;
    public String descuento;
    public String neto;
    public String totalFP;
    public String diferencia;
    public boolean impreso = false;
}

/*
 * Serializable record of many public String fields and two boxed Boolean flags, with no methods or
 * validation.
 */
package model;

import java.io.Serializable;

public class Kardex implements Serializable {

    public String vKardexid;
    public String Observaciones;
    public String NIT;
    public String NomVendedor;
    public String NomCliente;
    public String Fecha;
    public String FechaEntrega;
    public String FechaVence;
    public String PlazoDias;
    public String DescriptFormapagoDFP;
    public String DirecTercero;
    public String EntTransPor;
    public String FormaPago;
    public String FecAsentado;
    public String TerId;
    public String CodPedido;
    public String IVA;
    public String Base;
    public String Total;
    public String Apartado;
    public String Guia;
    public String FecGuia;
    public String Facturado;
    public String SaldoSinFacturar;
    /**
     * Boxed Boolean rather than boolean, so this field and the next start null instead of false.
     * Unboxing either one, for example in an if test, throws NullPointerException until it is set.
     */
    public Boolean Gnomodfecven;
    public Boolean Gimpseriallote;
}

/*
 * Plain serializable record with public fields and no methods. Scalar values are Strings, two
 * String arrays hold lists, and booleans carry flags.
 */
package model;

import java.io.Serializable;

public class Articulo implements Serializable {

    public String Id;
    public String Nombre;
    public String Referencia;
    public String Codigo;

    public String PrecioDetal;
    public String PrecioMayor;
    public String Descuento;
    public String DescEsp;
    /**
     * Both arrays stay null until assigned, and nothing here ties their lengths together.
     */
    public String[] LPrecios;
    public String[] LPreciosM;
    public String CadenaPrecios;
    public String CadenaBodega;
    public boolean SelListPrecios;
    public boolean PrecioFijo;
    public boolean DescuentoFijo;
    public boolean ShowDescEsp;
    public String TipSerial;
    public boolean OcultarExistencias;
}

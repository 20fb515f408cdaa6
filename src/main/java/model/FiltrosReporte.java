/*
 * Serializable record of eight public String values that start empty rather than null and two
 * booleans that start false. Callers set all of them directly.
 */
package model;

import java.io.Serializable;

public class FiltrosReporte implements Serializable {

    public String terceroId = "";
    public String zonaId = "";
    public String ciudadId = "";
    public String vendedorNit = "";
    public String prefijoCod = "";
    public String conceptoId = "";
    public String fechaDesde = "";
    public String fechaHasta = "";
    public boolean conIva = false;
    public boolean orderTotal = false;
}

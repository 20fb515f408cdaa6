/*
 * Serializable record of five int fields that default to zero and one String that starts empty.
 */
package model;

import java.io.Serializable;

public class FiltrosReporteConfig implements Serializable {

    public int zonaP;
    public int ciudadP;
    public int vendedorP;
    public int prefijoP;
    public int conceptoP;
    public String terceroName ="";
}

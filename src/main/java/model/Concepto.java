/*
 * Serializable record of six public String fields and no methods; each stays null until a caller
 * assigns it.
 */
package model;

import java.io.Serializable;

public class Concepto implements Serializable {

    public String concid;
    public String codigo;
    public String descrip;
    public String tipoie;
    public String retporc;
    public String rettipo;
}

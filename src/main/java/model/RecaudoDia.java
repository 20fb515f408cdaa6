/*
 * Serializable record of four public String fields, all null until assigned.
 */
package model;

import java.io.Serializable;

public class RecaudoDia implements Serializable {

    public String fecDesde;
    public String fecHasta;
    public String monto;
    public String cantidad;
}

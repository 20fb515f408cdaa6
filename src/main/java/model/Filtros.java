/*
 * Serializable pair of public String values that both start as empty strings rather than null.
 */
package model;

import java.io.Serializable;

public class Filtros implements Serializable {

    public String nombreTercero = "";
    public String fecha = "";
}

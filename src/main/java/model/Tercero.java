/*
 * Serializable record of twenty-three public String fields and one boolean flag, with no methods.
 * The Strings start null and the flag starts false.
 */
package model;

import java.io.Serializable;

public class Tercero implements Serializable {

    public String Id;
    public String TipoDoc;
    public String Nit;
    public String Direccion;
    public String Nombre;
    public String Nom1;
    public String Nom2;
    public String Apell1;
    public String Apell2;
    public String Telefono;
    public String LugExp;
    public String FechaExp;
    public String Zona;
    public String TerLista;
    public String Ciudad;
    public String Naturaleza;
    public String MatLsita;
    public String NombreTrib;
    public String Observaciones;
    public String Clasificacion;
    public String Deuda;
    public String Plazo;
    public String MensajeCartera;
    /**
     * A primitive boolean here, unlike the boxed Boolean of the same name in Kardex, so this one
     * can never be null.
     */
    public boolean Gnomodfecven;
}

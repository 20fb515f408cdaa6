/*
 * Serializable record of public String fields plus three int counters that start at zero; nothing
 * here keeps the counters consistent with each other.
 */
package model;

import java.io.Serializable;

public class Empresa implements Serializable {

    public String Id;
    public String Nombre;
    public String Codigo;
    public String Ruta;
    public String Licencia;
    public int NumUsuarios;
    public int UsuariosRegistrados;
    public int UsuariosDisponibles;
}

/*
 * Serializable record of three public String fields and two boolean flags that start false.
 */
package model;

import java.io.Serializable;

public class Usuario implements Serializable {

    public String Nombre;
    public String UsuId;
    public String Descripcion;
    public boolean Supervisor;
    public boolean Inactivo;
}

/*
 * Serializable record of five public String fields with no methods; unassigned fields remain null.
 */
package model;

import java.io.Serializable;

public class Documento implements Serializable {

    public String numero;
    public String valor;
    public String docId;
    public String interesDiario;
    public String deDocumid;
}

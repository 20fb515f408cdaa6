/*
 * Serializable record of seven public String fields with no methods; any field that is not
 * assigned stays null.
 */
package model;

import java.io.Serializable;

public class ItemDocumento implements Serializable {

    public String item;
    public String concId;
    public String conCodigo;
    public String conDescrip;
    public String salVal;
    public String salValD;
    public String deDocumId;
}

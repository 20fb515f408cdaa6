/*
 * Serializable record of seventeen public String slots, five encab and twelve pie, numbered in
 * order. No method fills or checks them, so any slot may be null.
 */
package model;

import java.io.Serializable;

public class EncabezadoImpresion implements Serializable {

    public String encab1;
    public String encab2;
    public String encab3;
    public String encab4;
    public String encab5;

    public String pie1;
    public String pie2;
    public String pie3;
    public String pie4;
    public String pie5;
    public String pie6;
    public String pie7;
    public String pie8;
    public String pie9;
    public String pie10;
    public String pie11;
    public String pie12;

}

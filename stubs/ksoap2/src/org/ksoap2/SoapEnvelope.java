package org.ksoap2;

/**
 * Stand-in for the ksoap2 library, which no registry reachable here serves: only the members this
 * app calls. A SOAP 1.1 envelope holding the request object going out and the reply coming in.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}

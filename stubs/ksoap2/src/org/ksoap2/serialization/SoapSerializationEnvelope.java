package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the request object as a SOAP 1.1
 * envelope (one child element per property) and reads the reply's result element as a
 * SoapPrimitive; a SOAP fault becomes an IOException with its faultstring.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** Parameters are qualified with the operation's namespace, as .NET services read them. */
    public boolean dotNet;
    /** Without implicit types each parameter carries its xsi:type. */
    public boolean implicitTypes;
    private boolean addAdornments = true;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setAddAdornments(boolean addAdornments) {
        this.addAdornments = addAdornments;
    }

    public Object getResponse() {
        return bodyIn;
    }

    public String toXml() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<v:Envelope xmlns:i=\"" + XSI + "\" xmlns:d=\"" + XSD
                + "\" xmlns:v=\"" + ENV + "\"><v:Header /><v:Body>");
        String tag = dotNet ? request.name : "n0:" + request.name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append('"');
        if (addAdornments) {
            xml.append(" id=\"o0\" i:root=\"1\"");
        }
        xml.append('>');
        for (int i = 0; i < request.propertyNames.size(); i++) {
            Object value = request.propertyValues.get(i);
            xml.append('<').append(request.propertyNames.get(i));
            if (!implicitTypes) {
                xml.append(" i:type=\"d:").append(value instanceof Integer ? "int" : value instanceof Boolean ? "boolean" : "string").append('"');
            }
            if (value == null) {
                xml.append(" i:nil=\"true\" />");
            } else {
                xml.append('>').append(escape(value.toString())).append("</").append(request.propertyNames.get(i)).append('>');
            }
        }
        return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads the reply from its root: Body, then the response element, then its result element. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (!(parser.next() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("No SOAP Body in the reply");
            }
        }
        parser.nextTag();
        if ("Fault".equals(parser.getName())) {
            String faultString = "SOAP fault";
            while (!(parser.next() == XmlPullParser.END_TAG && "Fault".equals(parser.getName()))) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(parser.getName())) {
                    faultString = parser.nextText();
                }
            }
            throw new IOException(faultString);
        }
        bodyIn = parser.nextTag() == XmlPullParser.START_TAG ? new SoapPrimitive(parser.nextText()) : null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

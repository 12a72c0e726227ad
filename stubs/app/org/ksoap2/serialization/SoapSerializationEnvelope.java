/*
 * Unlike ksoap2, which writes xsi:type attributes unless implicit types are set, this stub writes
 * each property value as plain toString text with no type attribute.
 */
package org.ksoap2.serialization;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope: a SOAP 1.1 envelope with header elements and
 * one method call, and the simple result read back from the answer.
 */
public class SoapSerializationEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** .NET style: the parameters take the method's namespace. */
    public boolean dotNet;
    public Element[] headerOut;
    public Object bodyIn;
    public Object bodyOut;

    /** Only SOAP 1.1 is written, whatever the version. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return bodyIn;
    }

    public void write(XmlSerializer xml) throws IOException {
        SoapObject metodo = (SoapObject) bodyOut;
        xml.setPrefix("v", ENV);
        xml.startTag(ENV, "Envelope");
        xml.startTag(ENV, "Header");
        if (headerOut != null) {
            for (Element elemento : headerOut) {
                elemento.write(xml);
            }
        }
        xml.endTag(ENV, "Header");
        xml.startTag(ENV, "Body");
        xml.setPrefix("", metodo.namespace);
        xml.startTag(metodo.namespace, metodo.name);
        String ns = dotNet ? metodo.namespace : "";
        for (PropertyInfo p : metodo.properties) {
            xml.startTag(ns, p.name);
            if (p.value != null) {
                xml.text(p.value.toString());
            }
            xml.endTag(ns, p.name);
        }
        xml.endTag(metodo.namespace, metodo.name);
        xml.endTag(ENV, "Body");
        xml.endTag(ENV, "Envelope");
    }

    /**
     * Reads Body/{method}Response/{method}Result into bodyIn; a Fault throws its faultstring.
     */
    public void parse(XmlPullParser xml) throws IOException, XmlPullParserException {
        int evento = xml.next();
        while (!(evento == XmlPullParser.START_TAG && "Body".equals(xml.getName()))) {
            if (evento == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Resposta sem SOAP Body");
            }
            evento = xml.next();
        }
        xml.nextTag();
        // Here parse throws a plain IOException that holds only the faultstring, whereas ksoap2
        // stores a SoapFault in bodyIn and getResponse throws it.
        if ("Fault".equals(xml.getName())) {
            String mensagem = "SOAP Fault";
            while (xml.next() != XmlPullParser.END_DOCUMENT) {
                if (xml.getEventType() == XmlPullParser.START_TAG && "faultstring".equals(xml.getName())) {
                    mensagem = xml.nextText();
                    break;
                }
            }
            throw new IOException(mensagem);
        }
        String resultado = "";
        if (xml.nextTag() == XmlPullParser.START_TAG) {
            resultado = xml.nextText();
        }
        bodyIn = new SoapPrimitive(resultado);
    }
}

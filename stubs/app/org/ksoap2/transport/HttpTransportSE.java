/*
 * Unlike ksoap2, whose getServiceConnection returns a new ServiceConnection on each call, this
 * stub returns a java.net.HttpURLConnection that it opens once and keeps in a field.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Stand-in for ksoap2's HttpTransportSE (ksoap2 is not served by any registry here): one SOAP 1.1
 * POST over HttpURLConnection, through the given proxy, or the JVM's when none is given.
 */
public class HttpTransportSE {
    private final Proxy proxy;
    private final String url;
    private final int timeout;
    private HttpURLConnection connection;

    public HttpTransportSE(String url, int timeout) {
        this(null, url, timeout);
    }

    public HttpTransportSE(Proxy proxy, String url, int timeout) {
        this.proxy = proxy;
        this.url = url;
        this.timeout = timeout;
    }

    public HttpURLConnection getServiceConnection() throws IOException {
        if (connection == null) {
            URL endereco = new URL(url);
            connection = (HttpURLConnection) (proxy == null ? endereco.openConnection() : endereco.openConnection(proxy));
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
        }
        return connection;
    }

    /**
     * Sends the envelope and reads the answer into it; a SOAP fault or an HTTP error throws with
     * its message.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream corpo = new ByteArrayOutputStream();
        KXmlSerializer xml = new KXmlSerializer();
        xml.setOutput(corpo, "UTF-8");
        envelope.write(xml);
        xml.flush();

        HttpURLConnection conn = getServiceConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        conn.setFixedLengthStreamingMode(corpo.size());
        try (OutputStream saida = conn.getOutputStream()) {
            corpo.writeTo(saida);
        }

        int codigo = conn.getResponseCode();
        InputStream resposta = codigo < 400 ? conn.getInputStream() : conn.getErrorStream();
        String erroHttp = "HTTP " + codigo + " " + conn.getResponseMessage();
        if (resposta == null) {
            throw new IOException(erroHttp);
        }
        try {
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(resposta, null);
            envelope.parse(parser);
        } catch (XmlPullParserException e) {
            if (codigo < 400) {
                throw e;
            }
            throw new IOException(erroHttp);
        } finally {
            resposta.close();
            conn.disconnect();
        }
    }
}

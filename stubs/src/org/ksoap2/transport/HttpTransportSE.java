/*
 * Stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope): writes the envelope, POSTs it with
 * the SOAPAction header and parses the reply into nested SoapObjects.
 */
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;

    /**
     * Ignored here; in ksoap2, debug keeps requestDump and responseDump for inspection.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(request, "UTF-8");
        serializer.startDocument("UTF-8", null);
        serializer.setPrefix("v", SoapEnvelope.ENV);
        serializer.startTag(SoapEnvelope.ENV, "Envelope");
        serializer.startTag(SoapEnvelope.ENV, "Body");
        SoapObject body = (SoapObject) envelope.bodyOut;
        serializer.setPrefix("n0", body.getNamespace());
        serializer.startTag(body.getNamespace(), body.getName());
        writeProperties(serializer, body);
        serializer.endTag(body.getNamespace(), body.getName());
        serializer.endTag(SoapEnvelope.ENV, "Body");
        serializer.endTag(SoapEnvelope.ENV, "Envelope");
        serializer.endDocument();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        OutputStream out = connection.getOutputStream();
        out.write(request.toByteArray());
        out.close();
        // A fault comes back with status 500 and its envelope in the error stream.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            int event;
            do {
                event = parser.next();
            } while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.START_TAG && "Body".equals(parser.getName())));
            if (event == XmlPullParser.END_DOCUMENT || parser.nextTag() != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("no SOAP body in the reply");
            }
            String namespace = parser.getNamespace();
            String name = parser.getName();
            Object reply = readElement(parser);
            SoapObject replyObject = reply instanceof SoapObject ? (SoapObject) reply : new SoapObject(namespace, name);
            if ("Fault".equals(name)) {
                // Throws from call; ksoap2 instead stores the fault in bodyIn, and getResponse
                // throws it.
                throw new SoapFault((String) replyObject.getProperty("faultcode"), (String) replyObject.getProperty("faultstring"));
            }
            envelope.bodyIn = replyObject;
        } finally {
            in.close();
        }
    }

    private static void writeProperties(XmlSerializer serializer, SoapObject object) throws IOException {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            Object value = object.getProperty(i);
            // Writes no xsi:type attributes, which ksoap2 adds unless implicitTypes is set.
            serializer.startTag("", object.getPropertyName(i));
            if (value instanceof SoapObject) {
                writeProperties(serializer, (SoapObject) value);
            } else if (value != null) {
                serializer.text(value.toString());
            }
            serializer.endTag("", object.getPropertyName(i));
        }
    }

    /** Reads the element the parser stands on: a SoapObject when it has child elements, else its text. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                object.addProperty(parser.getName(), readElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // Leaf text comes back as a plain String, where ksoap2 gives a SoapPrimitive.
        return object.getPropertyCount() > 0 ? object : text.toString();
    }
}

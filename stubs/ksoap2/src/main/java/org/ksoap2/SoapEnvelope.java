// Stand-in for ksoap2's SoapEnvelope: small working replacement written from the app's callers.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyIn;
    public Object bodyOut;

    /**
     * The version is ignored here, whereas ksoap2's constructor stores it and picks its envelope
     * and schema namespaces from it. This stub always writes the SOAP 1.1 envelope namespace.
     */
    public SoapEnvelope(int version) {
    }

    /** Writes the whole request envelope for bodyOut. */
    public void write(OutputStream out) throws IOException {
        // ksoap2's write and parse work through an XmlSerializer and an XmlPullParser, while this
        // stub takes raw streams and builds and reads the XML itself.
        SoapObject so = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body>");
        String n = "n0:" + so.getName();
        element(sb, n + " xmlns:n0=\"" + esc(so.getNamespace()) + "\"", n, so);
        out.write(sb.append("</v:Body></v:Envelope>").toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void element(StringBuilder sb, String open, String close, SoapObject so) {
        sb.append('<').append(open);
        for (Map.Entry<String, Object> a : so.attributes().entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"").append(esc(String.valueOf(a.getValue()))).append('"');
        }
        sb.append('>');
        for (int i = 0; i < so.getPropertyCount(); i++) {
            String n = so.getPropertyName(i);
            Object v = so.getProperty(i);
            if (v instanceof SoapObject) {
                element(sb, n, n, (SoapObject) v);
            } else {
                sb.append('<').append(n).append('>').append(esc(String.valueOf(v))).append("</").append(n).append('>');
            }
        }
        sb.append("</").append(close).append('>');
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Parses a reply envelope into bodyIn; a SOAP Fault becomes an IOException with its faultstring. */
    public void parse(InputStream in) throws IOException {
        List<Element> body = new ArrayList<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            try {
                f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            } catch (Exception notSupported) {
                // some platforms' parsers lack this feature
            }
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler());
            for (Element e : kids(b.parse(in).getDocumentElement())) {
                if ("Body".equals(e.getLocalName())) {
                    body = kids(e);
                }
            }
        } catch (Exception e) {
            throw new IOException("Cannot parse SOAP reply: " + e.getMessage(), e);
        }
        if (body.isEmpty()) {
            throw new IOException("SOAP reply has no body");
        }
        Element first = body.get(0);
        if ("Fault".equals(first.getLocalName())) {
            for (Element e : kids(first)) {
                if ("faultstring".equals(e.getLocalName())) {
                    throw new IOException(e.getTextContent());
                }
            }
            throw new IOException(first.getTextContent());
        }
        bodyIn = toObject(first);
    }

    private static List<Element> kids(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                l.add((Element) n);
            }
        }
        return l;
    }

    private static Object toObject(Element e) {
        SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI())) {
                so.addAttribute(a.getLocalName(), a.getNodeValue());
            }
        }
        for (Element c : kids(e)) {
            so.addProperty(c.getLocalName(), toObject(c));
        }
        return so.getPropertyCount() == 0 && so.attributes().isEmpty() ? e.getTextContent() : so;
    }
}

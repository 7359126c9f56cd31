// Stands in for ksoap2-android's SoapSerializationEnvelope: writes a SOAP 1.1 envelope around the request
// (parameters in the method's namespace when dotNet is set) and reads the response value or the fault.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    boolean maps;
    private SoapObject out;
    private Object response;
    private String fault;

    /**
     * The version is ignored, so this stub always writes SOAP 1.1; ksoap2 also writes 1.0 and 1.2
     * envelopes.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object request) {
        out = (SoapObject) request;
    }

    /** The text of the response's first part (null if none came); a SOAP fault is thrown. */
    public Object getResponse() throws IOException {
        // A fault is a plain IOException here; ksoap2 throws SoapFault, an IOException subclass
        // carrying the fault code and string.
        if (fault != null) throw new IOException("SOAP fault: " + fault);
        return response;
    }

    @Override
    public byte[] write() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV + "\"><s:Body><m:")
                .append(out.name).append(" xmlns:m=\"").append(esc(out.namespace)).append("\">");
        for (Map.Entry<String, Object> p : out.properties) value(b, dotNet ? "m:" : "", p.getKey(), p.getValue());
        return b.append("</m:").append(out.name).append("></s:Body></s:Envelope>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private void value(StringBuilder b, String prefix, String name, Object v) {
        b.append('<').append(prefix).append(name).append('>');
        if (maps && v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                b.append("<item>");
                value(b, "", "key", e.getKey());
                value(b, "", "value", e.getValue());
                b.append("</item>");
            }
        } else if (v != null) {
            b.append(esc(v.toString()));
        }
        b.append("</").append(prefix).append(name).append('>');
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void read(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element answer = first(f.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0));
            if ("Fault".equals(answer.getLocalName())) {
                fault = answer.getElementsByTagName("faultstring").item(0).getTextContent();
            } else {
                Element part = first(answer);
                // Only the first part's text is kept, as a String; ksoap2 gives a SoapPrimitive or
                // SoapObject.
                response = part == null ? null : part.getTextContent();
            }
        } catch (Exception e) {
            throw new IOException("bad SOAP answer", e);
        }
    }

    private static Element first(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) return (Element) n;
        }
        return null;
    }
}

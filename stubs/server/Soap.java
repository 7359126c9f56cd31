// Stand-in for the attendance server: the SOAP 1.1 web service (setIOSToken at /webservice/iosserver.php,
// GetextenAuth at /webservice/server.php).
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class Soap {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    static StandInServer.R handle(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setExpandEntityReferences(false);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element method = null;
        try {
            Node n = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild();
            while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
            method = (Element) n;
        } catch (Exception e) { /* answered as a fault below */ }
        if (method == null) return fault("Client", "no SOAP body");
        String name = method.getLocalName(), ns = method.getNamespaceURI(), ret;
        switch (name) {
            case "setIOSToken":
                String data = param(method, "data"), sip = data == null ? null : Json.get(data, "sipNum");
                if (sip == null || sip.isEmpty()) { ret = "{\"code\":-1,\"message\":\"sipNum missing\"}"; break; }
                StandInServer.save("push-tokens.properties", sip, Json.get(data, "token") + " " + Json.get(data, "manufacturer"));
                ret = "{\"code\":0,\"message\":\"ok\"}";
                break;
            case "GetextenAuth":
                String num = param(method, "userNum"), u = StandInServer.userBy("zenridexNumber", num);
                ret = u == null ? "{\"code\":-1,\"message\":\"unknown extension\"}" : "{\"code\":0,\"userNum\":" + Json.q(num) + ",\"password\":"
                    + Json.q(StandInServer.users.getProperty(u + ".cloudTalkPassword")) + ",\"server\":"
                    + Json.q(StandInServer.users.getProperty(u + ".cloudTalkServer")) + ",\"port\":" + StandInServer.voipPort + "}";
                break;
            default: return fault("Client", "unknown method " + name);
        }
        return xml(200, "<ns1:" + name + "Response xmlns:ns1=\"" + Json.html(ns == null ? "" : ns) + "\"><return>" + Json.html(ret)
            + "</return></ns1:" + name + "Response>");
    }

    static String param(Element m, String name) {
        for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getLocalName() == null ? n.getNodeName() : n.getLocalName())) return n.getTextContent();
        return null;
    }

    static StandInServer.R fault(String code, String msg) {
        return xml(500, "<SOAP-ENV:Fault><faultcode>SOAP-ENV:" + code + "</faultcode><faultstring>" + Json.html(msg) + "</faultstring></SOAP-ENV:Fault>");
    }

    static StandInServer.R xml(int status, String inner) {
        String s = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV + "\"><SOAP-ENV:Body>" + inner
            + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
        return new StandInServer.R(status, "text/xml;charset=utf-8", s.getBytes(StandardCharsets.UTF_8), null);
    }
}

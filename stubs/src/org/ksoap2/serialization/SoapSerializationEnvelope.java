// Stand-in for the SOAP client library org.ksoap2, written from the app's calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the request as a SOAP 1.1 envelope and reads the answer into SoapObjects and
 * SoapPrimitives (HttpTransportSE calls writeRequest and readResponse).
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private SoapObject bodyOut;

    /**
     * The version is ignored and SOAP 1.1 is always written, while ksoap2 also writes 1.0 and 1.2.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        bodyOut = request;
    }

    /** The first property of the answer, or null when it has none. */
    public Object getResponse() {
        SoapObject body = (SoapObject) bodyIn;
        // Only the first property is given, even when there are several, while ksoap2 then returns
        // them all in a Vector.
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    /** The request element in its namespace, one child element per property in the order added. */
    public void writeRequest(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        sb.append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            String name = bodyOut.infos.get(i).name;
            Object value = bodyOut.getProperty(i);
            sb.append('<').append(name).append('>');
            if (value != null) {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(name).append('>');
        }
        sb.append("</n0:").append(bodyOut.name).append("></soap:Body></soap:Envelope>");
        out.write(sb.toString().getBytes("UTF-8"));
    }

    /** Sets bodyIn to the Body's first element; a SOAP Fault throws. */
    public void readResponse(InputStream in) throws IOException {
        Element body = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
            body = firstElement(envelope);
        } catch (Exception e) {
            throw new IOException("unreadable SOAP answer: " + e);
        }
        Element first = body == null ? null : firstElement(body);
        if (first == null) {
            throw new IOException("SOAP answer without a body element");
        }
        if (ENV.equals(first.getNamespaceURI()) && "Fault".equals(first.getLocalName())) {
            Node text = first.getElementsByTagName("faultstring").item(0);
            // A fault becomes a plain IOException here, while ksoap2 throws a SoapFault, its
            // IOException subclass.
            throw new IOException("SOAP fault: " + (text == null ? first.getTextContent() : text.getTextContent()));
        }
        bodyIn = read(first);
    }

    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element child = (Element) n;
                PropertyInfo info = new PropertyInfo();
                info.name = child.getLocalName();
                object.addProperty(info, value(child));
            }
        }
        return object;
    }

    private static Object value(Element element) {
        if (firstElement(element) != null) {
            return read(element);
        }
        String text = element.getTextContent();
        return text.isEmpty() ? new SoapObject(null, "anyType") : new SoapPrimitive(text);
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("\r", "&#13;");
    }
}

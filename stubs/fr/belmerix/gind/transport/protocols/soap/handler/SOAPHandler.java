// Stand-in for the framework class SOAPHandler: reads SOAP 1.1 faults and the first element of a body.
package fr.belmerix.gind.transport.protocols.soap.handler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SOAPHandler {

	public static final String SOAP_ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	public static boolean isSoapFault(Document doc) {
		Element root = doc.getDocumentElement();
		return SOAP_ENVELOPE_NS.equals(root.getNamespaceURI()) && "Fault".equals(root.getLocalName());
	}

	/** The first element inside the fault's detail, or null. */
	public static Element getFaultDetail(Document fault) {
		return firstElement(fault.getDocumentElement().getElementsByTagName("detail").item(0));
	}

	/** The first element inside parent, or null. */
	public static Element firstElement(Node parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}

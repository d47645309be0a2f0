// Stand-in for the framework class SOAJAXBContext: JAXB XML marshalling into a DOM document.
package fr.belmerix.gind.marshaller;

import fr.belmerix.gind.commons.utils.xml.DOMUtil;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class SOAJAXBContext {

	private static final SOAJAXBContext INSTANCE = new SOAJAXBContext();

	public static SOAJAXBContext getInstance() {
		return INSTANCE;
	}

	/** Takes an AbstractJaxbObject or a JAXBElement; the context is made from the bound value's class. */
	public Document marshallAnyElement(Object jaxb) throws JAXBException, ParserConfigurationException {
		Object value = jaxb instanceof JAXBElement ? ((JAXBElement<?>) jaxb).getValue() : jaxb;
		Document doc = DOMUtil.getInstance().getDocumentBuilderFactory().newDocumentBuilder().newDocument();
		JAXBContext.newInstance(value.getClass()).createMarshaller().marshal(jaxb, doc);
		return doc;
	}
}

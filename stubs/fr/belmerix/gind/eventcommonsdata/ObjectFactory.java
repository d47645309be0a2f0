// Stand-in for the framework class ObjectFactory of the monitoring record's data model.
package fr.belmerix.gind.eventcommonsdata;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

	private static final QName ENDPOINT_ADDRESS = new QName("", "endpointAddress");

	/** Makes the record reachable for the contexts built from this factory. */
	public GJaxbMessageMonitoring createGJaxbMessageMonitoring() {
		return new GJaxbMessageMonitoring();
	}

	@XmlElementDecl(name = "endpointAddress", scope = GJaxbServiceInformation.class)
	public JAXBElement<String> createGJaxbServiceInformationEndpointAddress(String value) {
		return new JAXBElement<>(ENDPOINT_ADDRESS, String.class, GJaxbServiceInformation.class, value);
	}
}

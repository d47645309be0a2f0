// Stand-in for the framework class GJaxbServiceInformation (the service a monitoring record is about).
package fr.belmerix.gind.eventcommonsdata;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.namespace.QName;

@XmlAccessorType(XmlAccessType.FIELD)
public class GJaxbServiceInformation {

	private QName serviceQName;
	private String endpointName;
	@XmlElementRef(name = "endpointAddress", type = JAXBElement.class)
	private JAXBElement<String> endpointAddress;

	public void setServiceQName(QName serviceQName) {
		this.serviceQName = serviceQName;
	}

	public void setEndpointName(String endpointName) {
		this.endpointName = endpointName;
	}

	public void setEndpointAddress(JAXBElement<String> endpointAddress) {
		this.endpointAddress = endpointAddress;
	}
}

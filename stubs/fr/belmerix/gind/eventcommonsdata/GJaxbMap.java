// Stand-in for the framework class GJaxbMap (the optional entries of a monitoring record).
package fr.belmerix.gind.eventcommonsdata;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class GJaxbMap {

	private List<GJaxbEntry> entry = new ArrayList<>();

	public List<GJaxbEntry> getEntry() {
		return entry;
	}
}

// Stand-in for the framework class AbstractJaxbObject: the base class of JAXB payload objects.
package fr.belmerix.gind.marshaller;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public abstract class AbstractJaxbObject {
}

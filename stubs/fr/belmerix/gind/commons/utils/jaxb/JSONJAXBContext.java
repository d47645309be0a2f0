// Stand-in for the framework class JSONJAXBContext: JSON marshalling handed on to EclipseLink MOXy.
package fr.belmerix.gind.commons.utils.jaxb;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.eclipse.persistence.jaxb.MarshallerProperties;

public class JSONJAXBContext {

	private static final JSONJAXBContext INSTANCE = new JSONJAXBContext();

	private final List<Class<?>> objectFactories = new ArrayList<>();

	private volatile JAXBContext context;

	public static JSONJAXBContext getInstance() {
		return INSTANCE;
	}

	/** The context is built again over every object factory added so far. */
	public synchronized void addOtherObjectFactory(Class<?> objectFactory) throws SOAException {
		objectFactories.add(objectFactory);
		try {
			context = org.eclipse.persistence.jaxb.JAXBContextFactory.createContext(objectFactories.toArray(new Class<?>[0]), Map.of());
		} catch (JAXBException e) {
			throw new SOAException(e);
		}
	}

	public String marshallAnyElement(Object jaxb) throws JAXBException {
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(MarshallerProperties.MEDIA_TYPE, "application/json");
		StringWriter writer = new StringWriter();
		marshaller.marshal(jaxb, writer);
		return writer.toString();
	}
}

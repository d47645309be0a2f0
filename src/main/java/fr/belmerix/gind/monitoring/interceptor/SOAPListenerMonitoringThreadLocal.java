/*
 * Gives each thread its own SOAPMonitoringInterceptor and feeds it listener-side traffic. Each
 * handle method checks the process instance id, copies its arguments into a fresh context map, and
 * turns the payload into an XML string through getStringFromDocument. It then passes both to the
 * calling thread's interceptor, which records the exchange. The TransformerFactory is held once
 * per instance, so every thread using this object shares it. activateMonitoring and the handle
 * calls reach only the current thread's interceptor, which is created on that thread's first
 * get().
 */
package fr.belmerix.gind.monitoring.interceptor;

import fr.belmerix.gind.eventcommonsdata.GJaxbProcessStatusType;
import fr.belmerix.gind.marshaller.AbstractJaxbObject;
import fr.belmerix.gind.marshaller.SOAJAXBContext;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class SOAPListenerMonitoringThreadLocal extends ThreadLocal<SOAPMonitoringInterceptor> {

	private static Logger LOG = Logger.getLogger(SOAPListenerMonitoringThreadLocal.class.getName());

	private String storageAddress = null;
	private TransformerFactory tf = TransformerFactory.newInstance();

	public SOAPListenerMonitoringThreadLocal(String storageAddress, QName processQName) {
		super();
		this.storageAddress = storageAddress;
	}

	/**
	 * Called once per thread on its first get(), so each thread records through a separate
	 * interceptor and SOAPSender, all pointed at the same storage address.
	 */
	@Override
	protected SOAPMonitoringInterceptor initialValue() {
		return new SOAPMonitoringInterceptor(storageAddress);
	}

	/**
	 * Switches monitoring for the calling thread's interceptor only; other threads keep their own
	 * flag.
	 */
	public void activateMonitoring(boolean activate) {
		get().setActivate(activate);
	}

	public void handleRequest(QName service, String endpoint, String operation, String address, String processInstanceId, String modelInstanceId, String taskId, String taskName, GJaxbProcessStatusType processStatus, Object jaxb) throws Exception {

		// A blank id such as "  " is rejected just like null, and this happens before any
		// marshalling.
		if (processInstanceId == null || processInstanceId.trim().isEmpty()) {
			throw new Exception("processInstanceId cannot be null!!!");
		}

		// The keys are the names the interceptor reads back when it builds the record; a key left
		// out reads back as null there.
		Map<String, Object> context = new HashMap<>();

		context.put("service", service);
		context.put("endpoint", endpoint);
		context.put("operation", operation);
		context.put("address", address);
		context.put("processInstanceId", processInstanceId);
		context.put("modelInstanceId", modelInstanceId);
		context.put("taskId", taskId);
		context.put("taskName", taskName);
		context.put("processStatus", processStatus);

		String request = null;

		// A null payload is allowed and leaves request null, which the interceptor stores as empty
		// content. A DOM Node is serialised as it is, while the two JAXB kinds are first
		// marshalled to DOM. A null returned by getStringFromDocument also ends as empty content.
		if (jaxb != null) {
			if (jaxb instanceof AbstractJaxbObject) {
				request = getStringFromDocument(SOAJAXBContext.getInstance().marshallAnyElement((AbstractJaxbObject) jaxb));
			} else if (jaxb instanceof JAXBElement) {
				request = getStringFromDocument(SOAJAXBContext.getInstance().marshallAnyElement((JAXBElement<?>) jaxb));
			} else if (jaxb instanceof Node) {
				request = getStringFromDocument((Node) jaxb);
			} else {
				throw new Exception("Impossible to marshall this kind of object: " + jaxb);
			}
		}

		get().handleRequest(request, context, null);
	}

	public void handleResponse(QName service, String endpoint, String operation, String processInstanceId, String modelInstanceId, String taskName, GJaxbProcessStatusType processStatus, Object jaxb) throws Exception {

		if (processInstanceId == null || processInstanceId.trim().isEmpty()) {
			throw new Exception("processInstanceId cannot be null!!!");
		}

		// Unlike handleRequest, no address or taskId entry is put here, so those fields of the
		// stored record are built from null.
		Map<String, Object> context = new HashMap<>();

		context.put("service", service);
		context.put("endpoint", endpoint);
		context.put("operation", operation);
		context.put("processInstanceId", processInstanceId);
		context.put("modelInstanceId", modelInstanceId);
		context.put("taskName", taskName);
		context.put("processStatus", processStatus);

		String response = null;
		// There is no null branch here: a null payload fails every instanceof test and ends in the
		// exception below, and a bare Node is refused too.
		if (jaxb instanceof AbstractJaxbObject) {
			response = getStringFromDocument(SOAJAXBContext.getInstance().marshallAnyElement((AbstractJaxbObject) jaxb));
		} else if (jaxb instanceof JAXBElement) {
			response = getStringFromDocument(SOAJAXBContext.getInstance().marshallAnyElement((JAXBElement<?>) jaxb));
		} else {
			throw new Exception("Impossible to marshall this kind of object: " + jaxb);
		}

		get().handleResponse(response, context, null);
	}

	/**
	 * A new Transformer is created per call because Transformer instances are not thread-safe,
	 * while the shared factory is locked to make one. On a transform error this returns null.
	 */
	public String getStringFromDocument(Node doc) {
		try {
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			Transformer transformer;
			synchronized (tf) {
				transformer = tf.newTransformer();
			}
			transformer.transform(domSource, result);
			return writer.toString();
		} catch (TransformerException ex) {
			ex.printStackTrace();
			return null;
		}
	}

}

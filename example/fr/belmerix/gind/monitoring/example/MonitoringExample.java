/*
 * Runs three monitored exchanges against the storage service whose address is the only argument: a
 * put that is answered, a get that is expected to be refused, and an order request and answer
 * handled by a listener. The sender delivers each payload to the storage and has the request and
 * its answer recorded there. The listener records the order and its answer as an IN and an OUT
 * record in that same storage. Shared process, model and task identifiers tie the records of one
 * exchange together.
 */
package fr.belmerix.gind.monitoring.example;

import fr.belmerix.gind.commons.utils.xml.DOMUtil;
import fr.belmerix.gind.commons.utils.xml.XMLCompactPrinter;
import fr.belmerix.gind.monitoring.interceptor.SOAPListenerMonitoringThreadLocal;
import fr.belmerix.gind.monitoring.interceptor.SOAPSenderMonitoringThreadLocal;

import java.io.ByteArrayInputStream;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;

/**
 * Monitored calls to the storage service and a listener's monitored exchange, all recorded in that
 * storage. Argument: the storage address, e.g. http://localhost:8090/storage
 */
public class MonitoringExample {

	private static final String STORAGE_NS = "http://www.emac.gind.fr/storage/";

	private static Document parse(String xml) throws Exception {
		// The markup built in this class is ASCII only, so the platform default charset used by
		// getBytes does not change what is parsed.
		return DOMUtil.getInstance().getDocumentBuilderFactory().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
	}

	public static void main(String[] args) throws Exception {
		// Without an argument this throws ArrayIndexOutOfBoundsException; no usage message is
		// printed.
		String storage = args[0];
		QName service = new QName(STORAGE_NS, "Storage");
		// The first argument is where records are kept; the same address is also passed to send
		// below, so the storage both serves the put and stores its monitoring records.
		SOAPSenderMonitoringThreadLocal sender = new SOAPSenderMonitoringThreadLocal(storage, null);
		// gind:collection names the target collection, "example", and the greeting element after
		// it is the content to put.
		Document put = parse("<gind:put xmlns:gind='" + STORAGE_NS + "'><gind:collection>example</gind:collection><greeting>hello</greeting></gind:put>");
		// Arguments in order: target address, SOAPAction (namespace plus operation), service,
		// endpoint, operation, process instance, model instance, task id, task name, process
		// status, payload; a blank process instance or a null task name is refused.
		Document answer = sender.send(storage, STORAGE_NS + "put", service, "StorageEndpoint", "put", "example-1", "model-1", "task-1", "store greeting", null, put);
		// The answer is the body's payload element, for a put the putResponse element, not the
		// whole envelope.
		System.out.println("answer: " + XMLCompactPrinter.print(answer));
		try {
			// This get names no collection; a fault answer is raised as a RuntimeException after
			// being recorded as a crashed fault, so the catch only prints it and the example goes
			// on.
			sender.send(storage, STORAGE_NS + "get", service, "StorageEndpoint", "get", "example-1", "model-1", "task-2", "read greeting", null,
					parse("<gind:get xmlns:gind='" + STORAGE_NS + "'/>"));
		} catch (RuntimeException e) {
			System.out.println("refused: " + e);
		}

		// Monitoring records for the listener go to the same storage as those of the sender.
		SOAPListenerMonitoringThreadLocal listener = new SOAPListenerMonitoringThreadLocal(storage, null);
		QName orders = new QName("urn:example", "OrderService");
		// The address given here is only recorded as the endpoint address; nothing is sent to it.
		listener.handleRequest(orders, "OrderEndpoint", "order", "http://localhost/orders", "example-2", "model-2", "task-3", "take order", null,
				new JAXBElement<>(new QName("urn:example", "order"), String.class, "one book"));
		// The response takes no address and no task id; the same process and model identifiers
		// link it to the request above.
		listener.handleResponse(orders, "OrderEndpoint", "order", "example-2", "model-2", "take order", null,
				new JAXBElement<>(new QName("urn:example", "orderAccepted"), String.class, "ok"));
	}
}

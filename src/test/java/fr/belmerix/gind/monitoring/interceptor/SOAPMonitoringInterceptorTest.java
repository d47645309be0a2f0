/*
 * Tests the monitoring interceptor and the thread-local listener and sender against a storage
 * server started on a free local port before each test and stopped after it. Each test drives one
 * kind of exchange, then reads the JSON records that reached the storage's monitoring collection
 * and matches fragments of their text. Records may arrive after the call returns, so records()
 * polls until the expected count is reached or 10 s pass, and then requires exactly that count.
 * Refused calls are checked to reach neither the storage nor the monitoring collection.
 */
package fr.belmerix.gind.monitoring.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import fr.belmerix.gind.commons.utils.xml.DOMUtil;
import fr.belmerix.gind.eventcommonsdata.GJaxbProcessStatusType;
import fr.belmerix.gind.marshaller.AbstractJaxbObject;
import fr.belmerix.gind.storage.StorageServer;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

public class SOAPMonitoringInterceptorTest {

	/**
	 * Marshalled as <order id='7'/>, the form the listener test looks for.
	 */
	@XmlRootElement
	public static class Order extends AbstractJaxbObject {
		@XmlAttribute
		public String id = "7";
	}

	/**
	 * Appears in records in the {urn:shop}OrderService form.
	 */
	private static final QName SERVICE = new QName("urn:shop", "OrderService");

	private StorageServer storage;
	private String address;

	@Before
	public void startStorage() throws Exception {
		// Port 0 lets the system pick a free port, read back through getPort for the address.
		storage = new StorageServer(0);
		address = "http://localhost:" + storage.getPort() + "/storage";
	}

	@After
	public void stopStorage() {
		storage.stop();
	}

	/** Waits at most 10 s for count monitoring records, and fails on any other count. */
	private String records(int count) throws InterruptedException {
		// The loop re-reads size() on this same list, so it relies on it being the list the server
		// keeps appending to.
		List<String> stored = storage.getCollection(SOAPMonitoringInterceptor.DATABASE_MONITORING_COLLECTION);
		// 100 rounds of 100 ms give the 10 s limit; with count 0 the condition is false at once,
		// so absence of records is checked without waiting.
		for (int i = 0; i < 100 && stored.size() < count; i++) {
			Thread.sleep(100);
		}
		// The records' text is the failure message; more records than expected fail as well as
		// fewer.
		assertEquals(stored.toString(), count, stored.size());
		return stored.toString();
	}

	private static void assertContains(String text, String... parts) {
		for (String part : parts) {
			assertTrue(part + " not in " + text, text.contains(part));
		}
	}

	private static Document parse(String xml) throws Exception {
		return DOMUtil.getInstance().getDocumentBuilderFactory().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
	}

	private static Document put(String collection) throws Exception {
		// The element after gind:collection, <order/>, is the content the storage keeps under that
		// collection.
		return parse("<gind:put xmlns:gind='" + StorageServer.STORAGE_NS + "'><gind:collection>" + collection + "</gind:collection><order/></gind:put>");
	}

	private static Map<String, Object> context() {
		// Copied into a HashMap because Map.of is immutable and the interceptor writes
		// processStatus back into the context; "map" holds extra entries recorded as key/value
		// pairs.
		Map<String, Object> context = new HashMap<>(Map.of("processInstanceId", "p1", "modelInstanceId", "m1", "service", SERVICE,
				"endpoint", "OrderEndpoint", "address", "http://shop/orders", "taskId", "t1", "taskName", "order", "map", Map.of("customer", "c42")));
		// Starts as CRASHED so the request test can see handleRequest overwrite it with RUNNING.
		context.put("processStatus", GJaxbProcessStatusType.CRASHED);
		return context;
	}

	private static long liveThreads() {
		// Only non-daemon threads are counted, as those are the ones that could keep the JVM
		// alive.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> !t.isDaemon()).count();
	}

	@Test
	public void requestIsStoredAsRunningIn() throws Exception {
		long threads = liveThreads();
		Map<String, Object> context = context();
		// The record is expected to hold <a x='1'></a>: double quotes become single quotes and the
		// newline between the tags is dropped.
		new SOAPMonitoringInterceptor(address).handleRequest("<a x=\"1\">\n</a>", context, null);
		assertContains(records(1), "\"direction\":\"IN\"", "\"processStatus\":\"RUNNING\"", "\"content\":\"<a x='1'></a>\"", "\"processInstanceId\":\"p1\"",
				"\"modelInstanceId\":\"m1\"", "{urn:shop}OrderService", "\"endpointName\":\"OrderEndpoint\"", "\"endpointAddress\":\"http://shop/orders\"",
				"\"taskId\":\"t1\"", "\"taskName\":\"order\"", "{\"key\":\"customer\",\"value\":\"c42\"}");
		assertEquals(GJaxbProcessStatusType.RUNNING, context.get("processStatus"));
		// A background thread that ends within 10 s is allowed; one that stays alive fails the
		// equality below.
		for (int i = 0; i < 100 && liveThreads() > threads; i++) {
			Thread.sleep(100);
		}
		assertEquals(threads, liveThreads());
	}

	@Test
	public void responseIsStoredAsRunningOut() throws Exception {
		new SOAPMonitoringInterceptor(address).handleResponse("<b/>", context(), null);
		// OUT and RUNNING must appear side by side in that order in the JSON.
		assertContains(records(1), "\"direction\":\"OUT\",\"processStatus\":\"RUNNING\"", "<b/>");
	}

	@Test
	public void faultIsStoredAsCrashedFault() throws Exception {
		Map<String, Object> context = context();
		// RUNNING is put in the context, yet the record must say CRASHED: a fault forces that
		// status.
		context.put("processStatus", GJaxbProcessStatusType.RUNNING);
		new SOAPMonitoringInterceptor(address).handleFault("<f/>", context, null);
		assertContains(records(1), "\"direction\":\"FAULT\",\"processStatus\":\"CRASHED\"", "<f/>");
	}

	@Test
	public void monitoringIsSwitchedForTheCallingThreadOnly() throws Exception {
		SOAPListenerMonitoringThreadLocal listener = new SOAPListenerMonitoringThreadLocal(address, null);
		// Switching off applies to the test thread only, so this request leaves no record while
		// the executor thread's request below is recorded.
		listener.activateMonitoring(false);
		listener.handleRequest(SERVICE, "e", "op", "a", "off", null, null, "t", null, null);
		Executors.newSingleThreadExecutor().submit(() -> {
			listener.handleRequest(SERVICE, "e", "op", "a", "other-thread", null, null, "t", null, null);
			return null;
		}).get();
		SOAPSenderMonitoringThreadLocal sender = new SOAPSenderMonitoringThreadLocal(address, null);
		sender.activateMonitoring(false);
		// With monitoring off the put is still delivered, as the orders collection proves, but
		// nothing is recorded.
		sender.send(address, "put", SERVICE, "e", "put", "off", null, null, "t", null, put("orders"));
		assertEquals(1, storage.getCollection("orders").size());
		assertContains(records(1), "other-thread");

		// Switching on again on the same thread makes the next request the second record.
		listener.activateMonitoring(true);
		listener.handleRequest(SERVICE, "e", "op", "a", "on-again", null, null, "t", null, null);
		assertContains(records(2), "on-again");
	}

	@Test
	public void listenerRecordsEachKindOfReceivedPayload() throws Exception {
		SOAPListenerMonitoringThreadLocal listener = new SOAPListenerMonitoringThreadLocal(address, null);
		// Four payload kinds are accepted: a JAXB object, a JAXBElement, a DOM document and null,
		// which gives empty content.
		for (Object payload : new Object[] { new Order(), new JAXBElement<>(new QName("urn:shop", "note"), String.class, "hi"), parse("<ping/>"), null }) {
			// CRASHED is passed, yet every request record must say RUNNING.
			listener.handleRequest(SERVICE, "e", "op", "http://shop", "p1", "m1", "t1", "t", GJaxbProcessStatusType.CRASHED, payload);
		}
		String all = records(4);
		assertContains(all, "<order id='7'/>", "urn:shop'>hi</", "<ping/>", "\"content\":\"\"", "\"endpointAddress\":\"http://shop\"");
		// Four occurrences of the fragment split the text into 5 pieces, so each of the 4 records
		// is an IN record with status RUNNING.
		assertEquals(5, all.split("\"direction\":\"IN\",\"processStatus\":\"RUNNING\"").length);
	}

	@Test
	public void listenerRecordsResponse() throws Exception {
		new SOAPListenerMonitoringThreadLocal(address, null).handleResponse(SERVICE, "e", "op", "p1", "m1", "t", null,
				new JAXBElement<>(new QName("urn:shop", "ack"), String.class, "ok"));
		// The JAXBElement is printed as an element of urn:shop holding the text ok.
		assertContains(records(1), "\"direction\":\"OUT\"", "urn:shop'>ok</");
	}

	@Test
	public void senderCallIsAnsweredAndRecordedInAndOut() throws Exception {
		// The returned document holds the storage's answer payload, and the put itself reaches the
		// orders collection.
		Document response = new SOAPSenderMonitoringThreadLocal(address, null).send(address, "put", SERVICE, "e", "put", "p1", "m1", "t1", "store", null, put("orders"));
		assertEquals("putResponse", response.getDocumentElement().getLocalName());
		assertEquals(List.of("<order/>"), storage.getCollection("orders"));
		assertContains(records(2), "\"direction\":\"IN\"", "\"direction\":\"OUT\"", "<order/>", "putResponse", "\"taskName\":\"store\"");
	}

	@Test
	public void faultAnswerIsThrownWithItsDetailAndRecordedAsCrashed() throws Exception {
		Document get = parse("<gind:get xmlns:gind='" + StorageServer.STORAGE_NS + "'/>");
		// The storage answers a get with a fault, which send raises as a RuntimeException; null
		// model and task ids are allowed.
		RuntimeException fault = assertThrows(RuntimeException.class, () -> new SOAPSenderMonitoringThreadLocal(address, null).send(address, "get",
				SERVICE, "e", "get", "p1", null, null, "t", GJaxbProcessStatusType.RUNNING, get));
		// The message is built from the fault detail's first element, printed by its qualified
		// name gind:storageFault.
		assertEquals("SOAP Fault: gind:storageFault", fault.getMessage());
		// Two records: the IN record of the get and the FAULT one, CRASHED although RUNNING was
		// passed.
		assertContains(records(2), "\"direction\":\"FAULT\",\"processStatus\":\"CRASHED\"", "Fault");
	}

	@Test
	public void blankIdsMissingTaskNameAndOtherPayloadsAreRefused() throws Exception {
		SOAPListenerMonitoringThreadLocal listener = new SOAPListenerMonitoringThreadLocal(address, null);
		SOAPSenderMonitoringThreadLocal sender = new SOAPSenderMonitoringThreadLocal(address, null);
		Document node = put("orders");
		// Blank or null process instance ids, a null task name and a plain String payload are
		// refused with an exception.
		assertThrows(Exception.class, () -> listener.handleRequest(SERVICE, "e", "op", "a", " ", null, null, "t", null, null));
		assertThrows(Exception.class, () -> listener.handleResponse(SERVICE, "e", "op", null, null, "t", null, new Order()));
		assertThrows(Exception.class, () -> listener.handleRequest(SERVICE, "e", "op", "a", "p1", null, null, "t", null, "text"));
		assertThrows(Exception.class, () -> listener.handleResponse(SERVICE, "e", "op", "p1", null, "t", null, node));
		assertThrows(Exception.class, () -> sender.send(address, "put", SERVICE, "e", "put", "", null, null, "t", null, node));
		assertThrows(Exception.class, () -> sender.send(address, "put", SERVICE, "e", "put", "p1", null, null, null, null, node));
		// The refused sends never reached the storage, so their checks run before anything is
		// sent.
		assertTrue(storage.getCollection("orders").isEmpty());
		// Refused calls leave no monitoring record either.
		records(0);
	}
}

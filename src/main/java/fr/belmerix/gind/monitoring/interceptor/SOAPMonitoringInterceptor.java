/*
 * Turns a SOAP exchange into a monitoring record and stores it by sending a storage put request.
 * When the activate flag is set, each handle method hands one task to a new single-thread
 * executor. The task sets the process status in the caller's context map, builds a JSON record
 * with createJSONExchange, wraps it in a put document with createPutRequest, and sends it to
 * storageAddress with this instance's SOAPSender. Errors in that task are only logged, so the
 * caller never sees them, and the handle call can return before the record is sent.
 */
package fr.belmerix.gind.monitoring.interceptor;

import fr.belmerix.gind.commons.utils.jaxb.JSONJAXBContext;
import fr.belmerix.gind.commons.utils.jaxb.SOAException;
import fr.belmerix.gind.commons.utils.xml.DOMUtil;
import fr.belmerix.gind.commons.utils.xml.XMLCompactPrinter;
import fr.belmerix.gind.commons.utils.xml.XMLPrettyPrinter;
import fr.belmerix.gind.eventcommonsdata.GJaxbDirectionType;
import fr.belmerix.gind.eventcommonsdata.GJaxbEntry;
import fr.belmerix.gind.eventcommonsdata.GJaxbMap;
import fr.belmerix.gind.eventcommonsdata.GJaxbMessageMonitoring;
import fr.belmerix.gind.eventcommonsdata.GJaxbPatternType;
import fr.belmerix.gind.eventcommonsdata.GJaxbProcessStatusType;
import fr.belmerix.gind.eventcommonsdata.GJaxbServiceInformation;
import fr.belmerix.gind.eventcommonsdata.ObjectFactory;
import fr.belmerix.gind.transport.protocols.soap.handler.SOAPHeader;
import fr.belmerix.gind.transport.protocols.soap.handler.SOAPSender;
import fr.belmerix.gind.transport.protocols.soap.handler.interceptor.SOAPStringInterceptor;

import java.io.ByteArrayInputStream;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SOAPMonitoringInterceptor implements SOAPStringInterceptor {

	private final Logger LOGGER = Logger.getLogger(SOAPMonitoringInterceptor.class.getName());

	public static final QName PROCESS_INSTANCE_IDS_PATH_PROPERTY = new QName("", "");

	public static final String PROCESS_INSTANCE_ID_PROPERTY = "processInstanceId";

	/**
	 * Name of the storage collection that every record is written to; it becomes the text of the
	 * collection element in each put request.
	 */
	public static final String DATABASE_MONITORING_COLLECTION = "workflow-instances-monitoring";

	private DatatypeFactory dataTypeFactory = null;

	private String storageAddress = null;

	private SOAPSender sender = new SOAPSender();

	private ObjectFactory eventCommonFactory = new ObjectFactory();
	
	/**
	 * Starts true; when false, the handle methods return without recording anything.
	 */
	private boolean activate = true;

	static {
		// Runs once at class load and registers the event-data ObjectFactory with JSONJAXBContext,
		// which createJSONExchange uses to marshal records. If registration fails, the
		// RuntimeException makes class initialisation fail, so no interceptor can be created.
		try {
			JSONJAXBContext.getInstance().addOtherObjectFactory(ObjectFactory.class);
		} catch (SOAException e) {
			throw new RuntimeException(e);
		}
	}

	public SOAPMonitoringInterceptor(String storageAddress) {
		try {
			// One DatatypeFactory per interceptor, used to stamp each record's date; a
			// configuration failure is rethrown unchecked from the constructor.
			dataTypeFactory = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new RuntimeException(e);
		}
		this.storageAddress = storageAddress;
	}

	private Document createPutRequest(Element payload) throws ParserConfigurationException {

		// Builds a gind:put root whose first child is a gind:collection naming the monitoring
		// collection, followed by the record element.
		Document doc = DOMUtil.getInstance().getDocumentBuilderFactory().newDocumentBuilder().newDocument();

		Element put = doc.createElementNS("http://www.emac.gind.fr/storage/", "put");
		put.setPrefix("gind");
		doc.appendChild(put);

		Element collection = doc.createElementNS("http://www.emac.gind.fr/storage/", "collection");
		collection.setTextContent(DATABASE_MONITORING_COLLECTION);
		collection.setPrefix("gind");
		put.appendChild(doc.adoptNode(collection));

		// The payload belongs to the document built by createJSONExchange, so it must be adopted
		// into this one before it can be appended; adoption takes it out of its original document.
		put.appendChild(doc.adoptNode(payload));

		return doc;
	}

	private Document createJSONExchange(GJaxbDirectionType direction, String message,  Map<String, Object> context, SOAPHeader header) throws Exception {
		
		// A null message gives empty content. Otherwise double quotes become single quotes and CR
		// and LF characters are dropped, so <a x="1"> followed by a newline and </a> is stored as
		// <a x='1'></a>.
		String msg = "";
		if (message != null) {
			msg = message.replace("\"", "'").replace("\n", "").replace("\r", "");
		}

		GJaxbMessageMonitoring monitMsg = new GJaxbMessageMonitoring();
		monitMsg.setProcessInstanceId((String) context.get(PROCESS_INSTANCE_ID_PROPERTY));
		monitMsg.setModelInstanceId((String) context.get("modelInstanceId"));
		monitMsg.setServiceInformation(new GJaxbServiceInformation());
		monitMsg.getServiceInformation().setServiceQName((QName) context.get("service"));
		monitMsg.getServiceInformation().setEndpointName((String) context.get("endpoint"));
		monitMsg.getServiceInformation().setEndpointAddress(eventCommonFactory.createGJaxbServiceInformationEndpointAddress((String) context.get("address")));
		// The pattern is always IN_OUT, and the date is the current time on the executor thread,
		// not the moment the handle method was called.
		monitMsg.setPattern(GJaxbPatternType.IN_OUT);
		monitMsg.setDirection(direction);
		monitMsg.setProcessStatus((GJaxbProcessStatusType) context.get("processStatus"));
		monitMsg.setDate(dataTypeFactory.newXMLGregorianCalendar((GregorianCalendar) GregorianCalendar.getInstance()));
		monitMsg.setContent(msg);
		monitMsg.setTaskName((String) context.get("taskName"));
		monitMsg.setTaskId((String) context.get("taskId"));
		
		// The map is copied only when the context holds a map entry; each key and value goes into
		// its own GJaxbEntry, and a value that is not a String fails its cast during the loop.
		if (context.get("map") != null) {
			monitMsg.setMap(new GJaxbMap());
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) context.get("map");
			for (Map.Entry<String, String> entry : map.entrySet()) {
				GJaxbEntry e = new GJaxbEntry();
				e.setKey(entry.getKey());
				e.setValue(entry.getValue());
				monitMsg.getMap().getEntry().add(e);
			}
		}

		// The JSON text is wrapped in CDATA inside jgind:json. Any ]]> in it is split across two
		// CDATA sections, so a]]>b is written as a]]]]><![CDATA[>b and parses back to a]]>b.
		String document = "<jgind:json xmlns:jgind=\"http://www.emac.gind.fr/json\"><![CDATA[" + JSONJAXBContext.getInstance().marshallAnyElement(monitMsg).replace("]]>", "]]]]><![CDATA[>") + "]]></jgind:json>";

		// Parsed back into a DOM so that createPutRequest can take its root element; the bytes are
		// UTF-8, which is what an XML parser assumes when there is no declaration.
		return DOMUtil.getInstance().getDocumentBuilderFactory().newDocumentBuilder().parse(new ByteArrayInputStream(document.getBytes("UTF-8")));
	}

	protected String getMessageContent(String message) throws Exception {
		return "<![CDATA[" + message + "]]>";
	}

	@Override
	public void handleRequest(final String request, final Map<String, Object> context, final SOAPHeader header) throws Exception {
		
		// activate is read when the call is made. Each call starts a new single-thread executor,
		// shut down once its task is done.
		if (activate) {
			// Runs the record building and sending off the caller's thread; the shutdown call
			// below still lets the queued task run.
			ExecutorService executor = Executors.newSingleThreadExecutor();
			
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Overwrites whatever status the caller put, so request records always
						// carry RUNNING; the caller's map is changed on the executor thread.
						context.put("processStatus", GJaxbProcessStatusType.RUNNING);
		
						Document msg = createJSONExchange(GJaxbDirectionType.IN, request, context, header);
						Document payload = createPutRequest(msg.getDocumentElement());
		
						System.out.println("payload monitoring: \n" + XMLPrettyPrinter.print(payload));
						LOGGER.finest("Monitoring interception (handleRequest): " + XMLCompactPrinter.print(payload));
		
						sender.sendSoapRequest(payload, storageAddress, "http://www.emac.gind.fr/storage/put", "put", header);
					} catch (Throwable e) {
						LOGGER.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			});
			executor.shutdown();
		}
	}

	@Override
	public void handleResponse(final String response, final Map<String, Object> context, final SOAPHeader header) throws Exception {
		if (activate) {
			ExecutorService executor = Executors.newSingleThreadExecutor();
					
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Response records are also stored as RUNNING, with direction OUT.
						context.put("processStatus", GJaxbProcessStatusType.RUNNING);
		
						Document msg = createJSONExchange(GJaxbDirectionType.OUT, response, context, header);
		
						Document payload = createPutRequest(msg.getDocumentElement());

						LOGGER.finest("Monitoring interception (handleResponse): " + XMLCompactPrinter.print(payload));
		
						sender.sendSoapRequest(payload, storageAddress, "http://www.emac.gind.fr/storage/put", "put", header);
					} catch (Throwable e) {
						LOGGER.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			});
			executor.shutdown();
		}
	}

	@Override
	public void handleFault(final String response, final Map<String, Object> context, final SOAPHeader header) throws Exception {
		if (activate) {
			ExecutorService executor = Executors.newSingleThreadExecutor();
			
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Faults are stored as CRASHED, with direction FAULT.
						context.put("processStatus", GJaxbProcessStatusType.CRASHED);
		
						Document msg = createJSONExchange(GJaxbDirectionType.FAULT, response, context, header);
		
						Document payload = createPutRequest(msg.getDocumentElement());
		
						LOGGER.finest("Monitoring interception (handleResponse): " + XMLCompactPrinter.print(payload));
		
						sender.sendSoapRequest(payload, storageAddress, "http://www.emac.gind.fr/storage/put", "put", header);
					} catch (Throwable e) {
						LOGGER.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			});
			executor.shutdown();
		}
	}

	public boolean isActivate() {
		return activate;
	}

	public void setActivate(boolean activate) {
		this.activate = activate;
	}
	
}

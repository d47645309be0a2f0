/*
 * Gives each thread its own SOAPSender carrying a SOAPMonitoringInterceptor, so that requests sent
 * through send can be recorded to the monitoring storage. send checks its ids, builds the context
 * map the interceptor reads, and sends the request through the thread's sender. It then turns a
 * SOAP fault reply into an exception. activateMonitoring changes only the current thread's sender.
 */
package fr.belmerix.gind.monitoring.interceptor;

import fr.belmerix.gind.commons.utils.xml.XMLPrettyPrinter;
import fr.belmerix.gind.eventcommonsdata.GJaxbProcessStatusType;
import fr.belmerix.gind.transport.protocols.soap.handler.SOAPHandler;
import fr.belmerix.gind.transport.protocols.soap.handler.SOAPSender;
import fr.belmerix.gind.transport.protocols.soap.handler.SOAPSenderThreadLocal;
import fr.belmerix.gind.transport.protocols.soap.handler.interceptor.SOAPInterceptor;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SOAPSenderMonitoringThreadLocal extends SOAPSenderThreadLocal {

	private static Logger LOG = Logger.getLogger(SOAPSenderMonitoringThreadLocal.class.getName());

	private String wsStorageMonitoringAddress = null;

	public SOAPSenderMonitoringThreadLocal(String wsStorageMonitoringAddress, QName processQName) {
		super();
		this.wsStorageMonitoringAddress = wsStorageMonitoringAddress;
	}

	/**
	 * Runs on a thread's first get(); every per-thread sender points its interceptor at the same
	 * storage address.
	 */
	@Override
	protected SOAPSender initialValue() {
		SOAPSender sender = new SOAPSender();
		sender.addInterceptors(new SOAPMonitoringInterceptor(wsStorageMonitoringAddress));
		return sender;
	}
	
	public void activateMonitoring(boolean activate) {
		// Only the first monitoring interceptor found is switched; the break leaves any later one
		// unchanged.
		for (SOAPInterceptor interceptor : get().getInterceptors()) {
			if (interceptor instanceof SOAPMonitoringInterceptor) {
				((SOAPMonitoringInterceptor) interceptor).setActivate(activate);
				break;
			}
		}
	}

	public Document send(String address, String soapAction, QName service, String endpoint, String operation, String processInstanceId, String modelInstanceId, String taskId, String taskName, GJaxbProcessStatusType processStatus, Document request) throws Exception {

		// processInstanceId must be non-blank, but taskName is only checked for null, so an empty
		// name passes.
		if (processInstanceId == null || processInstanceId.trim().isEmpty()) {
			throw new Exception("processInstanceId cannot be null!!!");
		} else if (taskName == null) {
			throw new Exception("taskName cannot be null!!!");
		}

		// No address entry is put, so the record's endpoint address is built from null.
		Map<String, Object> context = new HashMap<>();

		context.put("service", service);
		context.put("endpoint", endpoint);
		context.put("operation", operation);
		context.put("processInstanceId", processInstanceId);
		context.put("modelInstanceId", modelInstanceId);
		context.put("taskId", taskId);
		context.put("taskName", taskName);
		context.put("processStatus", processStatus);

		Document response = get().sendSoapRequest(request, address, soapAction, context, null);

		// A fault reply is never returned. If getFaultDetail finds an element, the exception
		// message holds that element's node name; otherwise it carries the whole response,
		// pretty-printed.
		if (SOAPHandler.isSoapFault(response)) {
			Element detail = SOAPHandler.getFaultDetail(response);
			if (detail != null) {
				throw new RuntimeException("SOAP Fault: " + detail.getNodeName());
			}
			throw new RuntimeException("SOAP Fault: \n" + XMLPrettyPrinter.print(response));
		}

		return response;
	}
}

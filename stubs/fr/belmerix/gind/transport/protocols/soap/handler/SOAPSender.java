// Stand-in for the framework class SOAPSender: SOAP 1.1 over HTTP with the JDK's client, calling the
// string interceptors on the request, then on the response or the fault.
package fr.belmerix.gind.transport.protocols.soap.handler;

import fr.belmerix.gind.commons.utils.xml.DOMUtil;
import fr.belmerix.gind.commons.utils.xml.XMLCompactPrinter;
import fr.belmerix.gind.transport.protocols.soap.handler.interceptor.SOAPInterceptor;
import fr.belmerix.gind.transport.protocols.soap.handler.interceptor.SOAPStringInterceptor;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SOAPSender {

	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	private final List<SOAPInterceptor> interceptors = new ArrayList<>();

	public void addInterceptors(SOAPInterceptor... added) {
		interceptors.addAll(Arrays.asList(added));
	}

	public List<SOAPInterceptor> getInterceptors() {
		return interceptors;
	}

	public Document sendSoapRequest(Document payload, String address, String soapAction, String operation, SOAPHeader header) throws Exception {
		Map<String, Object> context = new HashMap<>();
		context.put("operation", operation);
		return sendSoapRequest(payload, address, soapAction, context, header);
	}

	/** Returns the answer's body payload: the response element, or the soapenv:Fault element. */
	public Document sendSoapRequest(Document payload, String address, String soapAction, Map<String, Object> context, SOAPHeader header) throws Exception {
		DocumentBuilder builder = DOMUtil.getInstance().getDocumentBuilderFactory().newDocumentBuilder();
		Document envelope = builder.newDocument();
		Element root = envelope.createElementNS(SOAPHandler.SOAP_ENVELOPE_NS, "soapenv:Envelope");
		Element body = envelope.createElementNS(SOAPHandler.SOAP_ENVELOPE_NS, "soapenv:Body");
		envelope.appendChild(root).appendChild(body).appendChild(envelope.importNode(payload.getDocumentElement(), true));

		String request = XMLCompactPrinter.print(payload);
		for (SOAPInterceptor interceptor : interceptors) {
			if (interceptor instanceof SOAPStringInterceptor) {
				((SOAPStringInterceptor) interceptor).handleRequest(request, context, header);
			}
		}

		HttpResponse<java.io.InputStream> http = CLIENT.send(HttpRequest.newBuilder(URI.create(address))
				.header("Content-Type", "text/xml; charset=utf-8").header("SOAPAction", soapAction)
				.POST(HttpRequest.BodyPublishers.ofString(XMLCompactPrinter.print(envelope))).build(),
				HttpResponse.BodyHandlers.ofInputStream());
		Element answer = SOAPHandler.firstElement(builder.parse(http.body()).getElementsByTagNameNS(SOAPHandler.SOAP_ENVELOPE_NS, "Body").item(0));
		Document response = builder.newDocument();
		response.appendChild(response.importNode(answer, true));

		String text = XMLCompactPrinter.print(response);
		boolean fault = SOAPHandler.isSoapFault(response);
		for (SOAPInterceptor interceptor : interceptors) {
			if (interceptor instanceof SOAPStringInterceptor) {
				if (fault) {
					((SOAPStringInterceptor) interceptor).handleFault(text, context, header);
				} else {
					((SOAPStringInterceptor) interceptor).handleResponse(text, context, header);
				}
			}
		}
		return response;
	}
}

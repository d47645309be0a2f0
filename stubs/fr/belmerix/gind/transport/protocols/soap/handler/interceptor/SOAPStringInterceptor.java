// Stand-in for the framework type SOAPStringInterceptor: an interceptor given each payload as text.
package fr.belmerix.gind.transport.protocols.soap.handler.interceptor;

import fr.belmerix.gind.transport.protocols.soap.handler.SOAPHeader;

import java.util.Map;

public interface SOAPStringInterceptor extends SOAPInterceptor {

	void handleRequest(String request, Map<String, Object> context, SOAPHeader header) throws Exception;

	void handleResponse(String response, Map<String, Object> context, SOAPHeader header) throws Exception;

	void handleFault(String fault, Map<String, Object> context, SOAPHeader header) throws Exception;
}

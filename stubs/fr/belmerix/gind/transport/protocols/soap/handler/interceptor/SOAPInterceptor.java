// Stand-in for the framework type SOAPInterceptor: what a SOAPSender calls around an exchange.
package fr.belmerix.gind.transport.protocols.soap.handler.interceptor;

public interface SOAPInterceptor {
}

// Stand-in for the framework class SOAPSenderThreadLocal: one SOAPSender per thread.
package fr.belmerix.gind.transport.protocols.soap.handler;

public class SOAPSenderThreadLocal extends ThreadLocal<SOAPSender> {
}

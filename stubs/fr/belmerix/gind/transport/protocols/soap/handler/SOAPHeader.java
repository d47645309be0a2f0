// Stand-in for the framework class SOAPHeader: passed along, no member is used here.
package fr.belmerix.gind.transport.protocols.soap.handler;

public class SOAPHeader {
}

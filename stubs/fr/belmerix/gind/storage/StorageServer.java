// Stand-in for the storage service, which can't be had here: a SOAP 1.1 server on localhost that keeps
// the content of each put (namespace http://www.emac.gind.fr/storage/) under its collection, prints it,
// and answers a put response; any other operation gets a SOAP fault with one detail entry.
// Run: StorageServer PORT
package fr.belmerix.gind.storage;

import fr.belmerix.gind.commons.utils.xml.DOMUtil;
import fr.belmerix.gind.commons.utils.xml.XMLCompactPrinter;
import fr.belmerix.gind.transport.protocols.soap.handler.SOAPHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StorageServer {

	public static final String STORAGE_NS = "http://www.emac.gind.fr/storage/";

	private final Map<String, List<String>> collections = new ConcurrentHashMap<>();

	private final HttpServer server;

	/** Listens on localhost; port 0 takes a free one. */
	public StorageServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** What was put into a collection, in the order it came, each content printed on one line. */
	public List<String> getCollection(String name) {
		return collections.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String answer;
		try {
			Element op = SOAPHandler.firstElement(DOMUtil.getInstance().getDocumentBuilderFactory().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getElementsByTagNameNS(SOAPHandler.SOAP_ENVELOPE_NS, "Body").item(0));
			if (op == null || !STORAGE_NS.equals(op.getNamespaceURI()) || !"put".equals(op.getLocalName())) {
				throw new IllegalArgumentException("unknown operation: " + (op == null ? "none" : "{" + op.getNamespaceURI() + "}" + op.getLocalName()));
			}
			Element collection = (Element) op.getElementsByTagNameNS(STORAGE_NS, "collection").item(0);
			StringBuilder content = new StringBuilder();
			for (Node n = collection.getNextSibling(); n != null; n = n.getNextSibling()) {
				content.append(XMLCompactPrinter.print(n));
			}
			getCollection(collection.getTextContent()).add(content.toString());
			System.out.println("stored in " + collection.getTextContent() + ": " + content);
			answer = "<gind:putResponse xmlns:gind=\"" + STORAGE_NS + "\"/>";
		} catch (Exception e) {
			status = 500;
			answer = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + e.toString().replace("<", "&lt;")
					+ "</faultstring><detail><gind:storageFault xmlns:gind=\"" + STORAGE_NS + "\"/></detail></soapenv:Fault>";
		}
		byte[] bytes = ("<soapenv:Envelope xmlns:soapenv=\"" + SOAPHandler.SOAP_ENVELOPE_NS + "\"><soapenv:Body>" + answer
				+ "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		StorageServer storage = new StorageServer(Integer.parseInt(args[0]));
		System.out.println("storage stand-in listening on http://localhost:" + storage.getPort() + "/storage");
	}
}

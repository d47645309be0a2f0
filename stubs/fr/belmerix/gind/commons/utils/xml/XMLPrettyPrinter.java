// Stand-in for the framework class XMLPrettyPrinter: prints a DOM node indented.
package fr.belmerix.gind.commons.utils.xml;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;

public class XMLPrettyPrinter {

	public static String print(Node node) throws TransformerException {
		return XMLCompactPrinter.print(node, true);
	}
}

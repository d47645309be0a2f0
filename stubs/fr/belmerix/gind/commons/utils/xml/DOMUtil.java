// Stand-in for the framework class DOMUtil.
package fr.belmerix.gind.commons.utils.xml;

import javax.xml.parsers.DocumentBuilderFactory;

public class DOMUtil {

	private static final DOMUtil INSTANCE = new DOMUtil();

	public static DOMUtil getInstance() {
		return INSTANCE;
	}

	/** A new namespace-aware factory each call, as factories are not thread-safe. */
	public DocumentBuilderFactory getDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory;
	}
}

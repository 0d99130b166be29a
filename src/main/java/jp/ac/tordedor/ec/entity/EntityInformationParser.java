/*
 * Singleton that turns <entity> XML into EntityInformation. The string form parses a whole
 * document and reads its root element; the package-private element form is what EntityConfigParser
 * calls for each <entity> in a config file.
 */
package jp.ac.tordedor.ec.entity;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EntityInformationParser {

	private static EntityInformationParser instance = new EntityInformationParser();

	private EntityInformationParser() {
	}

	public static EntityInformationParser getInstance() {
		return instance;
	}

	/**
	 * Throws on malformed XML; the root element itself must be the entity.
	 */
	public EntityInformation parse(String xml) throws Exception {
		return parse(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement());
	}

	// Reads one <entity name=".." uri=".."><keyword>..</keyword>...</entity>
	EntityInformation parse(Element element) {
		// getElementsByTagName searches all descendants in document order, so nested keyword
		// elements count too.
		NodeList list = element.getElementsByTagName("keyword");
		String[] keywords = new String[list.getLength()];
		for (int i = 0; i < keywords.length; i++) {
			keywords[i] = list.item(i).getTextContent();
		}
		// Keywords keep the order they appear in, so a toXML round trip gives back the same array.
		return new EntityInformation(element.getAttribute("name"),
				element.getAttribute("uri"), keywords);
	}
}

package jp.ac.tordedor.ec.entity;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EntityConfigParser {

	// Gives one Entity for each <entity> element of the file, or none when
	// the file can't be read
	public Entity[] parse(String path) {
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(path)).getElementsByTagName("entity");
			Entity[] entities = new Entity[list.getLength()];
			for (int i = 0; i < entities.length; i++) {
				// getElementsByTagName yields only elements, so the cast holds. A nested entity
				// element is listed as well.
				entities[i] = new EntityImpl(EntityInformationParser.getInstance()
						.parse((Element) list.item(i)));
			}
			return entities;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure gives an empty array, never null. This covers a missing file, bad XML or
			// a malformed uri, and it drops the entities parsed before the failure.
			return new Entity[0];
		}
	}
}

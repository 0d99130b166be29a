/*
 * Round-trips entity information through XML and reads a missing config file.
 */
package jp.ac.tordedor.ec.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EntityInformationTest {

	@Test
	public void xmlKeepsMarkupCharacters() throws Exception {
		// Each keyword holds a character that escape must turn into a character reference.
		String[] keywords = { "R&D", "<lab>", "\"quoted\"" };
		EntityInformation info = EntityInformationParser.getInstance().parse(
				new EntityInformation("A & <B>", "sip:a@127.0.0.1;x=\"1\"", keywords).toXML());
		assertEquals("A & <B>", info.getName());
		assertEquals("sip:a@127.0.0.1;x=\"1\"", info.getUri());
		assertArrayEquals(keywords, info.getKeywords());
	}

	@Test
	public void missingConfigGivesNoEntities() {
		// An unreadable file gives an empty array, not an exception.
		assertEquals(0, new EntityConfigParser().parse("no/such/entities.xml").length);
	}
}

/*
 * Checks the collaborator's entity lifecycle around starting the DHT.
 */
package jp.ac.tordedor.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jp.ac.tordedor.ec.entity.Entity;
import jp.ac.tordedor.ec.entity.EntityImpl;
import jp.ac.tordedor.ec.entity.EntityInformation;

import org.junit.Test;

public class EntityCollaboratorTest {

	@Test
	public void addsAndRemovesEntities() throws Exception {
		EntityCollaborator ec = EntityCollaborator.getInstance();
		try {
			// Before initiateDHT a search throws NullPointerException carrying this message.
			ec.searchEntities("light");
			fail();
		} catch (NullPointerException e) {
			assertEquals("DHT is not initialized", e.getMessage());
		}
		Entity lamp = new EntityImpl(new EntityInformation("Lamp", "sip:lamp@127.0.0.1",
				new String[] { "light", "desk" }));
		assertTrue(ec.addEntity(lamp));
		// The lamp was added before the DHT started, yet it is found afterwards, so starting the
		// DHT publishes entities already held.
		ec.initiateDHT(4301);
		assertEquals("Lamp", ec.searchEntities("light")[0].getName());
		assertEquals("Lamp", ec.searchEntities("desk")[0].getName());
		// An entity with no keywords is refused with false.
		assertFalse(ec.addEntity(new EntityImpl(new EntityInformation("Bare",
				"sip:bare@127.0.0.1", new String[0]))));

		ec.removeEntity(lamp);
		// After removal both keyword searches give empty arrays, not null, and the entity is gone
		// from local lookup too.
		assertEquals(0, ec.searchEntities("light").length);
		assertEquals(0, ec.searchEntities("desk").length);
		assertNull(ec.getEntity("sip:lamp@127.0.0.1"));
	}
}

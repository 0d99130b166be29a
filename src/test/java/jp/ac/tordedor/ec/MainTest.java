/*
 * Starts Main as the first node and checks that its entities are published under their keywords
 * and held locally. found is shared with BootstrapTest.
 */
package jp.ac.tordedor.ec;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import jp.ac.tordedor.ec.dht.Chord;
import jp.ac.tordedor.ec.entity.Entity;
import jp.ac.tordedor.ec.sip.SipCore;

import org.junit.Test;

public class MainTest {

	// "name uri" of the entities under keyword, once there are count of them
	static Set<String> found(String keyword, int count) throws InterruptedException {
		Set<String> found = new TreeSet<String>();
		// Polls up to 100 times at 200 ms, about 20 seconds, stopping once at least count entries
		// are seen; on timeout it returns what it has so the assertion shows it.
		for (int i = 0; i < 100 && found.size() < count; i++) {
			Thread.sleep(200);
			try {
				// Cleared each round so only the latest search result counts.
				found.clear();
				for (Entity entity : EntityCollaborator.getInstance().searchEntities(keyword))
					found.add(entity.getName() + " " + entity.getURI());
			} catch (NullPointerException e) {
				// the DHT is not up yet
			}
		}
		return found;
	}

	@Test
	public void firstNodePublishesItsEntities() throws Exception {
		// Static ports are set before main so this run avoids those of other tests in the same
		// JVM.
		Chord.PORT = 4101;
		SipCore.PORT = 5161;
		Main.main(new String[0]);
		assertEquals(new TreeSet<String>(Arrays.asList("Printer sip:printer@127.0.0.1:5060",
				"Projector sip:projector@127.0.0.1:5060")), found("office", 2));
		// getEntity needs the exact URI text used as the map key.
		assertEquals("Printer", EntityCollaborator.getInstance()
				.getEntity("sip:printer@127.0.0.1:5060").getName());
	}
}

/*
 * Checks FindPeer's lookup events: with nothing answering, then after a FindPeer thread starts,
 * and again with a second thread started while the discovery port is already bound.
 */
package jp.ac.tordedor.ec.dht;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FindPeerTest {

	@Test
	public void findsAPeerThatAnswers() throws Exception {
		// Listener callbacks come on other threads, so events go through a blocking queue; poll
		// returns null after 10 s, failing the assert.
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		FindPeer fp = FindPeer.getInstance();
		fp.addLookupListener(new LookupListener() {
			public void findPeer(LookupEvent evt) {
				events.add("found " + evt.getPeerAddress().getHostAddress());
			}

			public void peerNotFound(LookupEvent evt) {
				events.add("not found");
			}
		});
		// No FindPeer thread runs yet, so the lookup must end in peerNotFound.
		fp.findOtherPeer();
		assertEquals("not found", events.poll(10, TimeUnit.SECONDS));

		new Thread(fp).start();
		// Gives the thread time to start listening before the lookup.
		Thread.sleep(500);
		fp.findOtherPeer();
		assertEquals("found 127.0.0.1", events.poll(10, TimeUnit.SECONDS));

		// the discovery port is bound now: the local host is the peer
		new Thread(fp).start();
		assertEquals("found 127.0.0.1", events.poll(10, TimeUnit.SECONDS));
	}
}

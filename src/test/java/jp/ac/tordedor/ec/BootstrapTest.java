/*
 * Runs Main in a second JVM, waits until it prints that its DHT is ready, then joins this JVM's
 * DHT to it on port 4201 and checks that keyword searches see the child's Printer and the Camera
 * added here. Once the child is killed, the same search returns null.
 */
package jp.ac.tordedor.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.TreeSet;

import jp.ac.tordedor.ec.dht.Chord;
import jp.ac.tordedor.ec.entity.EntityImpl;
import jp.ac.tordedor.ec.entity.EntityInformation;

import org.junit.Test;

public class BootstrapTest {

	@Test
	public void joinsTheOverlayOfABootstrapNode() throws Exception {
		// Same java binary and class path, so the child runs this build's Main; stderr is merged
		// so the ready line is seen on either stream.
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), Main.class.getName(),
				"127.0.0.1", "4201", "4201", "5261").redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream()));
			String line;
			// Ends at the ready line, or at end of stream if the child exits first, in which case
			// the later asserts fail.
			while ((line = out.readLine()) != null && !line.equals("A DHT object initialized."))
				;
			EntityCollaborator ec = EntityCollaborator.getInstance();
			// Set before initiateDHT so this node listens on 4200 and does not clash with the
			// child's 4201.
			Chord.PORT = 4200;
			ec.initiateDHT("127.0.0.1", 4201);
			try {
				// Binding succeeds only if nothing listens on 4200, which would mean this node has
				// no DHT server.
				new ServerSocket(4200).close();
				fail("the node does not listen on its own DHT port");
			} catch (BindException e) {
			}
			assertEquals(new TreeSet<String>(Arrays.asList("Printer sip:printer@127.0.0.1:5060")),
					MainTest.found("printer", 1));
			ec.addEntity(new EntityImpl(new EntityInformation("Camera",
					"sip:camera@127.0.0.1:5261", new String[] { "office" })));
			// Three: the Camera added here plus two more under the same keyword.
			assertEquals(3, MainTest.found("office", 3).size());

			// the bootstrap node is gone: the search fails
			child.destroy();
			child.waitFor();
			// With the node that held the table gone, the search result is null rather than an
			// empty array.
			assertNull(ec.searchEntities("office"));
		} finally {
			// Kills the child again so it does not outlive a failed assertion.
			child.destroy();
		}
	}
}

/*
 * Starts SIP on port 5501 with one held entity, sends raw OPTIONS requests over UDP, and checks
 * the status line: 200 for the held URI, 404 for any other.
 */
package jp.ac.tordedor.ec.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import jp.ac.tordedor.ec.EntityCollaborator;
import jp.ac.tordedor.ec.entity.EntityContainerImpl;
import jp.ac.tordedor.ec.entity.EntityImpl;
import jp.ac.tordedor.ec.entity.EntityInformation;

import org.junit.Test;

public class SipCoreTest {

	@Test
	public void answersForHeldEntitiesOnly() throws Exception {
		// The host name given here is what EntityContainerImpl reports.
		EntityCollaborator ec = EntityCollaborator.getInstance("localhost");
		assertEquals("localhost", EntityContainerImpl.getHostName());
		ec.addEntity(new EntityImpl(new EntityInformation("Phone", "sip:phone@127.0.0.1:5501",
				new String[] { "phone" })));
		ec.initiateSipCore(5501);
		assertTrue(options("sip:phone@127.0.0.1:5501").startsWith("SIP/2.0 200 OK"));
		assertTrue(options("sip:other@127.0.0.1:5501").startsWith("SIP/2.0 404"));
	}

	private static String options(String uri) throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		// Port 0 takes a free port on loopback; the Via header carries it so the response comes
		// back to this socket.
		try (DatagramSocket socket = new DatagramSocket(0, local)) {
			socket.setSoTimeout(5000);
			// The branch begins with the RFC 3261 magic cookie, and the URI's hash makes the two
			// requests separate transactions.
			byte[] buf = ("OPTIONS " + uri + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:"
					+ socket.getLocalPort() + ";branch=z9hG4bK" + uri.hashCode()
					+ "\r\nMax-Forwards: 70\r\nFrom: <sip:test@127.0.0.1>;tag=1\r\nTo: <" + uri
					+ ">\r\nCall-ID: " + uri.hashCode() + "\r\nCSeq: 1 OPTIONS\r\nContent-Length: 0\r\n\r\n")
					.getBytes();
			socket.send(new DatagramPacket(buf, buf.length, local, 5501));
			DatagramPacket response = new DatagramPacket(new byte[4096], 4096);
			// Blocks at most 5 s, then throws SocketTimeoutException.
			socket.receive(response);
			return new String(response.getData(), 0, response.getLength());
		}
	}
}

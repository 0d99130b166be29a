/*
 * Finds another node on the local subnet over UDP port 9674. findOtherPeer broadcasts "find_peer"
 * and starts a 5-second timer. run binds the port, answers incoming requests with "ack" and
 * reports the first ack as SUCCESS. The shared success flag lets a single outcome win per round:
 * the first ack, or the timer's FAIL. Listeners run on whichever thread detects that outcome.
 */
package jp.ac.tordedor.ec.dht;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class FindPeer implements Runnable {
	final static String REQUEST_MESSAGE = "find_peer";
	final static String RESPONSE_MESSAGE = "ack";
	public static final int BROADCAST_PORT = 9674;
	final static int EXPIRES = 5000;

	private List<LookupListener> listeners = new ArrayList<LookupListener>();

	/**
	 * Reset by findOtherPeer; compareAndSet decides which outcome is reported.
	 */
	final AtomicBoolean success = new AtomicBoolean(false);

	private static FindPeer fp = new FindPeer();

	private FindPeer() {

	}

	public static FindPeer getInstance() {
		return fp;
	}

	public void findOtherPeer() throws IOException {
		// Clears the previous round's result before a new broadcast.
		success.set(false);
		MulticastSocket socket = new MulticastSocket();
		try {
			InetAddress broadcastAddress = getBroadcastAddress();
			byte[] buf = REQUEST_MESSAGE.getBytes();
			DatagramPacket packet = new DatagramPacket(buf, buf.length,
					broadcastAddress, BROADCAST_PORT);
			socket.send(packet);
		} finally {
			socket.close();
		}

		// Report failure if no peer has answered within EXPIRES milliseconds
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.execute(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(EXPIRES);
					// Sends FAIL only if no ack or local-bind success claimed the flag within 5000
					// ms.
					if (FindPeer.this.success.compareAndSet(false, true)) {
						LookupEvent evt = new LookupEvent(this);
						evt.setStatus(LookupEvent.FAIL);
						FindPeer.this.dispatchEvent(evt);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		// Lets the timer task finish and the executor thread end.
		service.shutdown();
	}

	public void run() {
		// Receive buffer is 9 bytes, the length of "find_peer"; longer datagrams are cut to that,
		// and "ack" fits.
		byte[] buf = REQUEST_MESSAGE.getBytes();
		DatagramSocket sock = null;

		try {
			try {
				sock = new DatagramSocket(BROADCAST_PORT);
			} catch (SocketException e1) {
				// Port already bound locally: treat the local host as the peer
				e1.printStackTrace();
				// Claiming the flag keeps the timer from also reporting FAIL.
				success.set(true);
				LookupEvent evt = new LookupEvent(this);
				evt.setStatus(LookupEvent.SUCCESS);
				evt.setPeerAddress(InetAddress.getLocalHost());
				this.dispatchEvent(evt);
				return;
			}
			while (true) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				sock.receive(packet);
				String data = new String(packet.getData(), 0, packet
						.getLength());
				InetAddress addr = packet.getAddress();
				System.out.println("Response from :" + addr.getHostAddress()
						+ ", " + data);

				if (data.equals(REQUEST_MESSAGE)) {
					byte[] res_buf = RESPONSE_MESSAGE.getBytes();
					Random rand = new Random();
					try {
						// Random delay of 0 to 900 ms in 100 ms steps before replying.
						Thread.sleep(rand.nextInt(10) * 100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					DatagramPacket response = new DatagramPacket(res_buf,
							res_buf.length, addr, BROADCAST_PORT);
					sock.send(response);
				} else if (data.equals(RESPONSE_MESSAGE)) {
					// Only the first ack counts; later acks, and acks after the timeout, are
					// skipped.
					if (!success.compareAndSet(false, true))
						continue;
					LookupEvent evt = new LookupEvent(this);
					evt.setStatus(LookupEvent.SUCCESS);
					evt.setPeerAddress(addr);
					this.dispatchEvent(evt);
				} else {
					System.err.println("Invalid Request Message :" + data);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (sock != null) {
				sock.close();
			}
		}
	}

	// Assumes a /24 network: replaces the last octet of the local address with 255
	public InetAddress getBroadcastAddress() throws UnknownHostException {
		InetAddress local = InetAddress.getLocalHost();

		String address = local.getHostAddress();
		int index = address.lastIndexOf(".");
		return InetAddress.getByName(address.substring(0, index) + ".255");
	}

	public boolean addLookupListener(LookupListener listener) {
		return this.listeners.add(listener);
	}

	public boolean removeLookupListener(LookupListener listener) {
		return this.listeners.remove(listener);
	}

	/**
	 * Returns true when at least one listener was visited. A status other than SUCCESS or FAIL
	 * notifies no one but still returns true.
	 */
	boolean dispatchEvent(LookupEvent evt) {
		boolean ret = false;
		for (LookupListener listener : this.listeners) {
			switch (evt.getStatus()) {
			case LookupEvent.SUCCESS:
				listener.findPeer(evt);
				break;
			case LookupEvent.FAIL:
				listener.peerNotFound(evt);
				break;
			}
			ret = true;
		}
		return ret;
	}
}

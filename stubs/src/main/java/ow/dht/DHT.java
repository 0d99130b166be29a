/*
 * Stand-in for the DHT of the Overlay Weaver library, which no registry
 * serves. It is no Chord ring and has no routing styles: the node that starts
 * an overlay keeps the whole table, and a node that joins another sends each
 * put, get and remove to it over TCP; each node applies what it receives to
 * its own DHT, so a chain of joined nodes reaches the first.
 */
package ow.dht;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ow.id.ID;
import ow.routing.RoutingAlgorithmConfiguration;
import ow.routing.RoutingException;

public class DHT<V extends Serializable> {

	private final ServerSocket server;
	private final int selfPort;
	// The values under each key, with the time each one expires
	private final Map<ID, Map<V, Long>> table = new HashMap<ID, Map<V, Long>>();
	private String remoteHost;
	private int remotePort;
	private long ttl;

	DHT(int selfPort) throws IOException {
		this.selfPort = selfPort;
		this.server = new ServerSocket(selfPort);
		new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						final Socket socket = server.accept();
						new Thread() {
							@Override
							public void run() {
								respond(socket);
							}
						}.start();
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}.start();
	}

	public void setTTLForPut(long ttl) {
		this.ttl = ttl;
	}

	public RoutingAlgorithmConfiguration getRoutingAlgorithmConfiguration() {
		return new RoutingAlgorithmConfiguration();
	}

	// Starts a new overlay when host:port is this node, else joins the node there
	public void joinOverlay(String host, int port) throws IOException, RoutingException {
		if (port == selfPort
				&& NetworkInterface.getByInetAddress(InetAddress.getByName(host)) != null)
			return;
		remoteHost = host;
		remotePort = port;
		get(null); // throws RoutingException when nothing answers there
	}

	public void put(ID key, V value) throws RoutingException {
		request("put", key, value, ttl);
	}

	public Set<ValueInfo<V>> get(ID key) throws RoutingException {
		return request("get", key, null, 0);
	}

	public Set<ValueInfo<V>> remove(ID key, ByteArray hashedSecret) throws RoutingException {
		return request("remove", key, null, 0);
	}

	// Gives the values under key after the request, or before it for a
	// remove; null when there are none
	@SuppressWarnings("unchecked")
	private Set<ValueInfo<V>> request(String op, ID key, V value, long ttl)
			throws RoutingException {
		if (remoteHost != null) {
			try (Socket socket = new Socket(remoteHost, remotePort)) {
				ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
				out.writeObject(new Object[] { op, key, value, ttl });
				out.flush();
				return (Set<ValueInfo<V>>) new ObjectInputStream(socket.getInputStream())
						.readObject();
			} catch (Exception e) {
				throw new RoutingException(e);
			}
		}
		synchronized (table) {
			long now = System.currentTimeMillis();
			Map<V, Long> values = table.get(key);
			if (values == null)
				values = new HashMap<V, Long>();
			values.values().removeIf(expires -> expires < now);
			if (op.equals("put"))
				values.put(value, now + ttl);
			Set<ValueInfo<V>> ret = new HashSet<ValueInfo<V>>();
			for (V v : values.keySet())
				ret.add(new ValueInfo<V>(v));
			if (op.equals("remove") || values.isEmpty())
				table.remove(key);
			else
				table.put(key, values);
			return ret.isEmpty() ? null : ret;
		}
	}

	// Applies a request of another node to this DHT and answers it
	@SuppressWarnings("unchecked")
	private void respond(Socket socket) {
		try (Socket s = socket) {
			Object[] req = (Object[]) new ObjectInputStream(s.getInputStream()).readObject();
			Object ret = request((String) req[0], (ID) req[1], (V) req[2], (Long) req[3]);
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(ret);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

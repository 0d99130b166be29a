/*
 * Wraps one DHT instance shared through a singleton and maps each keyword to a SHA-1 based ID;
 * values are the XML form of EntityInformation. init must run before the other methods, since the
 * static dht is null until then. Each successful put is also recorded in the entry map, and a
 * background thread re-puts those values just before the 10-minute TTL runs out. removeEntity
 * deletes a key's values with the secret and drops the key from entry, which stops its
 * republishing.
 */
package jp.ac.tordedor.ec.dht;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.ac.tordedor.ec.entity.Entity;
import jp.ac.tordedor.ec.entity.EntityImpl;
import jp.ac.tordedor.ec.entity.EntityInformation;
import jp.ac.tordedor.ec.entity.EntityInformationParser;

import ow.dht.ByteArray;
import ow.dht.DHT;
import ow.dht.DHTConfiguration;
import ow.dht.DHTFactory;
import ow.dht.ValueInfo;
import ow.id.ID;
import ow.routing.RoutingException;

public class Chord {

	private static DHT<String> dht = null;
	public static int PORT = 3997;
	/**
	 * Zero means init joins through its own host at PORT; init(host, port) sets a real bootstrap
	 * port.
	 */
	private static int bootstrapPort = 0;
	/**
	 * 10 × 60 × 1000 = 600000 ms, or ten minutes.
	 */
	private final static int TTL = 10 * 60 * 1000;
	private static String host;
	private static Chord instance = new Chord();
	private EntityInformationParser parser;
	public static String routingStyle = "Iterative";
	public static String routingAlgolithm = "Chord";

	public final static String ENCODING = "UTF-8";

	/**
	 * SHA-1 of a fixed string, passed to dht.remove in removeEntity.
	 */
	private ByteArray secret;
	boolean init = false;

	/**
	 * Zero means the ID length has not been read yet; it is fetched lazily from the routing
	 * configuration.
	 */
	int idSize = 0;
	/**
	 * Keeps every value put per key, so the refresh thread can republish it.
	 */
	private Map<ID, Set<String>> entry = new ConcurrentHashMap<ID, Set<String>>();

	private Chord() {
		this.parser = EntityInformationParser.getInstance();

		try {
			this.secret = ByteArray.valueOf("ec",
			        Chord.ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.secret = this.secret.hashWithSHA1();
	}

	public static Chord getInstance() {
		return instance;
	}

	public boolean init() throws Exception {
		// Without a host set through init(host, port), the local IPv4 address is used as the join
		// target.
		if (Chord.getHost() == null)
			Chord.setHost(Inet4Address.getLocalHost().getHostAddress());
		DHTConfiguration config = DHTFactory.getDefaultConfiguration();
		config.setRoutingStyle(Chord.routingStyle);
		config.setRoutingAlgorithm(Chord.routingAlgolithm);
		config.setSelfPort(PORT);
		try {
			dht = DHTFactory.getDHT(config);
		} catch (Exception e) {
			// Port may be in use; retry on a nearby random port
			Random rand = new Random();
			// With PORT 3997 the retry uses a port from 3998 to 4017. A second failure propagates
			// to the caller.
			config.setSelfPort(PORT + 1 + rand.nextInt(20));
			dht = DHTFactory.getDHT(config);
		}

		System.out.println("A DHT object initialized.");

		this.init = true;
		dht.setTTLForPut(TTL);
		// With no bootstrap port set, the node contacts getHost() at PORT.
		dht.joinOverlay(getHost(), bootstrapPort == 0 ? PORT : bootstrapPort);

		// Re-put stored entries shortly before their TTL expires
		Thread th = new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						sleep(TTL - 100);
						for (ID id : entry.keySet()) {
							for (String value : entry.get(id))
								if (dht != null) {
									dht.put(id, value);
								}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		th.start();
		return this.init;
	}

	public boolean init(String host, int port) throws Exception {
		// Stored before init so that the join in init uses this host and port.
		bootstrapPort = port;
		Chord.setHost(host);
		this.init();
		return true;
	}
	
	/**
	 * Does one put per keyword, all with the same XML. For keywords {"a","b"} that is two puts
	 * under two IDs. Put failures propagate to the caller.
	 */
	public boolean insertEntity(Entity entity) throws Exception {
		if (this.idSize == 0)
			this.idSize = Chord.dht.getRoutingAlgorithmConfiguration()
					.getIDSizeInByte();
		String[] keywords = entity.getKeywords();
		if (keywords.length == 0) {
			return false;
		}
		for (String keyword : keywords) {
			ID key = null;
			try {
				key = ID.getSHA1BasedID(keyword.getBytes(ENCODING), this.idSize);
			} catch (UnsupportedEncodingException e) {
			}
			EntityInformation ei = new EntityInformation(entity);
			String value = ei.toXML();
			dht.put(key, value);
			entry.computeIfAbsent(key, k -> ConcurrentHashMap.<String>newKeySet()).add(value);
		}
		return true;
	}

	/**
	 * Returns an empty array when the DHT has no value set for the key, and null on a lookup or
	 * parse failure.
	 */
	public Entity[] getEntities(String keyword) {
		if (this.idSize == 0)
			this.idSize = Chord.dht.getRoutingAlgorithmConfiguration()
					.getIDSizeInByte();
		ID key = null;
		Set<ValueInfo<String>> valueSet = null;
		try {
			key = ID.getSHA1BasedID(keyword.getBytes(ENCODING), this.idSize);
			valueSet = Chord.dht.get(key);
			if (valueSet == null)
				return new Entity[0];
		} catch (Exception e1) {
			System.err.println(e1.toString());
			return null;
		}
		// Sized to the value set, so each stored value fills exactly one slot.
		Entity[] entities = new Entity[valueSet.size()];
		int num = 0;
		for (ValueInfo<String> s : valueSet) {
			String str = s.getValue();
			try {
				EntityInformation info = this.parser.parse(str);
				Entity entity = new EntityImpl(info);
				entities[num++] = entity;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return entities;
	}

	public boolean isInitiated() {
		return init;
	}

	@SuppressWarnings("unused")
	public boolean insertEntity(String keyword, Entity entity) {
		if(dht == null) {
			return false;
		}
		
		if (this.idSize == 0)
			this.idSize = Chord.dht.getRoutingAlgorithmConfiguration()
					.getIDSizeInByte();
		ID key = null;
		try {
			key = ID.getSHA1BasedID(keyword.getBytes(ENCODING), this.idSize);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return false;
		}

		EntityInformation ei = new EntityInformation(entity);
		try {
			String value = ei.toXML();
			dht.put(key, value);
			entry.computeIfAbsent(key, k -> ConcurrentHashMap.<String>newKeySet()).add(value);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@SuppressWarnings("unused")
	public boolean removeEntity(String keyword, Entity entity) {
		// Fetched on every call, which needs dht to be non-null.
		this.idSize = Chord.dht.getRoutingAlgorithmConfiguration()
				.getIDSizeInByte();
		ID key = null;
		Set<ValueInfo<String>> valueSet = null;
		try {
			key = ID.getSHA1BasedID(keyword.getBytes(ENCODING), this.idSize);
			valueSet = Chord.dht.get(key);
		} catch (Exception e1) {
			System.err.println("Fail to Get Entity!");
			e1.printStackTrace();
			return false;
		}
		if (valueSet == null)
			return false;
		for (ValueInfo<String> s : valueSet) {
			String str = s.getValue();
			try {
				EntityInformation info = this.parser.parse(str);
				if (info.getUri().equals(entity.getURI().toString())) {
					Set<ValueInfo<String>> ret = null;
					try {
						ret = dht.remove(key, this.secret);
					} catch (RoutingException e) {
						System.err.println("Fail to Remove Entity!");
						e.printStackTrace();
						return false;
					}
					entry.remove(key);
					return ret != null;
				}
			} catch (Exception e) {
			    e.printStackTrace();
			    return false;
			}
		}
		return false;
	}

	public static void setHost(String host) {
		Chord.host = host;
	}

	public static String getHost() {
		return host;
	}
}

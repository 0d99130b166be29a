/*
 * Process-wide singleton that keeps this node's entities in a concurrent map keyed by the string
 * form of each URI. Keyword search does not read that map; it goes to the Chord singleton. An
 * optional host name can be set through getInstance(String), and getHostName falls back to the
 * local host's name when none was set.
 */
package jp.ac.tordedor.ec.entity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.ac.tordedor.ec.dht.Chord;

public class EntityContainerImpl implements EntityContainer {

	private static EntityContainerImpl instance = new EntityContainerImpl();
	private static String hostName;

	// The entities this node holds, by their URI
	private Map<String, Entity> entities = new ConcurrentHashMap<String, Entity>();

	private EntityContainerImpl() {
	}

	public static EntityContainerImpl getInstance() {
		return instance;
	}

	/**
	 * Every call overwrites the shared host name, including with null, which brings back the
	 * local-host fallback.
	 */
	public static EntityContainerImpl getInstance(String h) {
		hostName = h;
		return instance;
	}

	public static String getHostName() throws UnknownHostException {
		if (hostName == null)
			return InetAddress.getLocalHost().getHostName();
		return hostName;
	}

	public Entity[] getEntities() {
		return entities.values().toArray(new Entity[0]);
	}

	public void addEntity(Entity entity) {
		// An entity with the same URI text replaces the earlier one, and getEntity must be given
		// exactly this toString form.
		entities.put(entity.getURI().toString(), entity);
	}

	public void removeEntity(Entity entity) {
		entities.remove(entity.getURI().toString());
	}

	public Entity getEntity(String uri) {
		return entities.get(uri);
	}

	public Entity[] searchEntities(String keyword) {
		// The result comes from Chord, not from this map, so entities held by other nodes can
		// appear and local ones need not.
		return Chord.getInstance().getEntities(keyword);
	}
}

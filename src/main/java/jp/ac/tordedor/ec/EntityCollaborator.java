/*
 * Keeps this node's entities in a local container and publishes each one under its keywords to a
 * Chord DHT, through a single shared instance. getInstance must be called first, because it is
 * what sets the container. Entities added before the DHT exists are held in tempEntities, and one
 * of the initiateDHT variants inserts them once the overlay is joined. findPeer chooses how to
 * start the DHT: a peer that answers the broadcast lookup is used as bootstrap, and with no answer
 * the node starts its own overlay. initiateSipCore resolves the container's host name to an
 * address and starts the SIP stack on it.
 */
package jp.ac.tordedor.ec;

import java.io.IOException;
import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sip.InvalidArgumentException;
import javax.sip.SipException;

import jp.ac.tordedor.ec.dht.Chord;
import jp.ac.tordedor.ec.dht.FindPeer;
import jp.ac.tordedor.ec.dht.LookupEvent;
import jp.ac.tordedor.ec.dht.LookupListener;
import jp.ac.tordedor.ec.entity.Entity;
import jp.ac.tordedor.ec.entity.EntityConfigParser;
import jp.ac.tordedor.ec.entity.EntityContainer;
import jp.ac.tordedor.ec.entity.EntityContainerImpl;
import jp.ac.tordedor.ec.sip.SipCore;

public class EntityCollaborator {

	/**
	 * Stays null until getInstance is called, so every entity method depends on that call.
	 */
	private EntityContainer container;

	/**
	 * Null means the DHT has not been started; addEntity and removeEntity choose between
	 * local-only and DHT handling on this.
	 */
	private static Chord chord;
	private static EntityCollaborator instance = new EntityCollaborator();
	public static int PORT = 5060;
	public static String base = ".";
	static public FindPeer fp;

	// Entities added before the DHT is up; inserted once it is initialized
	private List<Entity> tempEntities = new ArrayList<Entity>();

	private EntityCollaborator() {
	}

	public Entity[] getEntities() {
		return container.getEntities();
	}

	/**
	 * Each call reassigns the container from the container singleton before returning the shared
	 * instance.
	 */
	public static EntityCollaborator getInstance() {
		instance.container = EntityContainerImpl.getInstance();
		return instance;
	}
	
	/**
	 * Same as getInstance(), but the container is obtained with the given argument, which may
	 * raise IOException or ParseException.
	 */
	public static EntityCollaborator getInstance(String h) throws IOException, ParseException {
		instance.container = EntityContainerImpl.getInstance(h);
		return instance;
	}
	
	/**
	 * The entity is always stored locally first. With the DHT up, the result is insertEntity's,
	 * and false on an exception or when there are no keywords. Without it, the entity is buffered
	 * and true is returned.
	 */
	public boolean addEntity(Entity entity) {
		container.addEntity(entity);
		if (chord != null) {
			try {
				return chord.insertEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		} else {
			this.tempEntities.add(entity);
		}
		return true;
	}

	public boolean removeEntity(Entity entity) {
		// Keywords are read before the entity leaves the container, so each one can still be
		// removed from the DHT afterwards.
		String[] keywords = entity.getKeywords();
		container.removeEntity(entity);

		if (chord == null)
			return true;
		// Per-keyword DHT results are ignored, so this method returns true either way.
		for (String keyword : keywords) {
			chord.removeEntity(keyword, entity);
		}
		return true;
	}

	/**
	 * Allowed only once the DHT is running, yet the results come from the local container rather
	 * than from the DHT.
	 */
	public Entity[] searchEntities(String keyword) {
		if (chord != null)
			return this.container.searchEntities(keyword);
		else
			throw new NullPointerException("DHT is not initialized");
	}

	/**
	 * Run once: after the flush tempEntities is null, so a second call would fail while iterating
	 * it.
	 */
	public void initiateDHT() throws Exception {
		chord = Chord.getInstance();
		chord.init();
		for (Entity entity : tempEntities) {
			chord.insertEntity(entity);
		}
		tempEntities.clear();
		// Null marks the end of buffering; addEntity no longer touches the list because chord is
		// now set.
		tempEntities = null;
	}

	public void initiateDHT(int port) throws Exception {
		// Chord.init reads this static when it picks its port, so it has to be set before the
		// overlay starts.
		Chord.PORT = port;
		initiateDHT();
	}

	public void initiateDHT(String bootstrapURI) throws Exception {
		chord = Chord.getInstance();
		// Joins through the given bootstrap host, on the current Chord.PORT.
		chord.init(bootstrapURI, Chord.PORT);
		for (Entity entity : tempEntities) {
			chord.insertEntity(entity);
		}
		tempEntities.clear();
		tempEntities = null;
	}

	public void initiateDHT(String bootstrapURI, int port) throws Exception {
		chord = Chord.getInstance();
		chord.init(bootstrapURI, port);
		for (Entity entity : tempEntities) {
			chord.insertEntity(entity);
		}
		tempEntities.clear();
		tempEntities = null;
	}

	public Entity getEntity(String uri) {
		return container.getEntity(uri);
	}

	public void initiateSipCore() throws IOException, SipException, ParseException,
			InvalidArgumentException, TooManyListenersException {
		SipCore core = SipCore.getInstance();
		String hostname = EntityContainerImpl.getHostName();
		// SipCore is given a numeric address; the host name comes from the container
		// implementation.
		String address = InetAddress.getByName(hostname).getHostAddress();
		core.initialize(address, SipCore.PORT);
	}

	public void initiateSipCore(int port) throws IOException, SipException, ParseException,
			InvalidArgumentException, TooManyListenersException {
		SipCore core = SipCore.getInstance();
		String hostname = EntityContainerImpl.getHostName();
		String address = InetAddress.getByName(hostname).getHostAddress();
		core.initialize(address, port);
	}
	
	/**
	 * Registers the listener before broadcasting, so a timeout or a reply cannot fire with no one
	 * listening. The UDP receive loop runs on its own single thread.
	 */
	public void findPeer() throws IOException {
		fp = FindPeer.getInstance();
		fp.addLookupListener(new LookupListener() {

			@Override
			public void findPeer(LookupEvent evt) {
				System.out.println("Peer Found :"
						+ evt.getPeerAddress().getHostAddress());
				InetAddress addr = evt.getPeerAddress();
				try {
					// The peer that answered becomes the bootstrap host of this node's overlay.
					initiateDHT(addr.getHostAddress());
					if (tempEntities != null) {
						for (Entity entity : tempEntities) {
							chord.insertEntity(entity);
						}
						tempEntities.clear();
						tempEntities = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void peerNotFound(LookupEvent evt) {
				try {
					System.out.println("Peer Not Found.");
					// No peer answered within the timeout, so this node starts a standalone
					// overlay.
					initiateDHT();
					if (tempEntities != null) {
						for (Entity entity : tempEntities) {
							chord.insertEntity(entity);
						}
						tempEntities.clear();
						tempEntities = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Sends the request and starts the timeout; the receive loop started below then answers
		// requests and waits for acknowledgements.
		fp.findOtherPeer();
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.execute(fp);
	}

	/**
	 * Resolved against the working directory.
	 */
	public static String config = "./config/entities.xml";
	public void initEntities() {
		EntityConfigParser parser = new EntityConfigParser();
		Entity[] entities = parser.parse(config);
		for (Entity entity : entities) {
			System.out.println("add " + entity.getName());
			// Going through addEntity means each entity is buffered or published depending on
			// whether the DHT is already up.
			this.addEntity(entity);
		}
	}
}

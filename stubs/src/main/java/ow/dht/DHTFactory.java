/*
 * Stand-in for the Overlay Weaver DHT library, which no registry serves:
 * only what Chord calls.
 */
package ow.dht;

import java.io.IOException;
import java.io.Serializable;

public class DHTFactory {

	public static DHTConfiguration getDefaultConfiguration() {
		return new DHTConfiguration();
	}

	// Throws when the self port is taken
	public static <V extends Serializable> DHT<V> getDHT(DHTConfiguration config)
			throws IOException {
		return new DHT<V>(config.getSelfPort());
	}
}

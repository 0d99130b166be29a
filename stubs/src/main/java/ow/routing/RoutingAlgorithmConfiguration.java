/*
 * Stand-in for the Overlay Weaver DHT library, which no registry serves:
 * only what Chord calls.
 */
package ow.routing;

public class RoutingAlgorithmConfiguration {
	// IDs are SHA-1 hashes
	public int getIDSizeInByte() {
		return 20;
	}
}

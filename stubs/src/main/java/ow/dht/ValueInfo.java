/*
 * Stand-in for the Overlay Weaver DHT library, which no registry serves:
 * one value stored under a key.
 */
package ow.dht;

import java.io.Serializable;

public class ValueInfo<V> implements Serializable {

	private final V value;

	ValueInfo(V value) {
		this.value = value;
	}

	public V getValue() {
		return value;
	}
}

/*
 * Stand-in for the ID class of the Overlay Weaver DHT library, which no
 * registry serves: only what Chord calls.
 */
package ow.id;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class ID implements Serializable {

	private final byte[] value;

	private ID(byte[] value) {
		this.value = value;
	}

	// The first sizeInBytes bytes of the SHA-1 of bytes
	public static ID getSHA1BasedID(byte[] bytes, int sizeInBytes) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(bytes);
			return new ID(Arrays.copyOf(hash, sizeInBytes));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ID && Arrays.equals(value, ((ID) o).value);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(value);
	}
}

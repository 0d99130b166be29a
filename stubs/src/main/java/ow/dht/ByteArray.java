/*
 * Stand-in for the Overlay Weaver DHT library, which no registry serves:
 * only what Chord calls.
 */
package ow.dht;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ByteArray {

	private final byte[] bytes;

	private ByteArray(byte[] bytes) {
		this.bytes = bytes;
	}

	public static ByteArray valueOf(String text, String encoding)
			throws UnsupportedEncodingException {
		return new ByteArray(text.getBytes(encoding));
	}

	public ByteArray hashWithSHA1() {
		try {
			return new ByteArray(MessageDigest.getInstance("SHA-1").digest(bytes));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

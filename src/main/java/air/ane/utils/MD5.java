/*
 * Computes MD5 digests and renders them as lower-case hex. newDigest and toHex are package-private
 * so FileUtil can hash streams with them.
 */
package air.ane.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * Lower-case hex MD5 of the string's UTF-8 bytes.
	 */
	public static String getString(String str) {
		return toHex(newDigest().digest(str.getBytes(StandardCharsets.UTF_8)));
	}

	static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// every Java platform provides MD5
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		// Each byte becomes two hex characters, so a 16-byte MD5 digest gives 32 characters.
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

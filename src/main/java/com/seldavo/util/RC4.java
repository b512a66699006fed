/*
 * Runs RC4: the key schedule permutes a 256-entry table using the key bytes, then each data byte
 * is XORed with the next keystream byte, so the same routine both encrypts and decrypts.
 */
package com.seldavo.util;

import java.nio.charset.StandardCharsets;

/**
 * RC4 stream cipher; the key is the UTF-8 bytes of the given string.
 */
public class RC4 {

	/**
	 * Decrypts data with key and reads the result as UTF-8 ("" for an empty key or no data).
	 */
	public static String decryptionRC4(byte[] data, String key) {
		// Returning early keeps an empty key out of rc4, where key.length is used as a divisor.
		if (data == null || key == null || key.isEmpty()) {
			return "";
		}
		return new String(rc4(data, key.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
	}

	private static byte[] rc4(byte[] data, byte[] key) {
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		for (int i = 0, j = 0; i < 256; i++) {
			// Masking with 0xFF reads key bytes as 0..255 and keeps j inside the table.
			j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[data.length];
		for (int k = 0, i = 0, j = 0; k < data.length; k++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			out[k] = (byte) (data[k] ^ s[(s[i] + s[j]) & 0xFF]);
		}
		return out;
	}
}

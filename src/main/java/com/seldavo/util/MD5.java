/*
 * Hashes a string with MD5 and returns the digest as hex text.
 */
package com.seldavo.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits ("" when it can't be computed).
	 */
	public static String get32MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xFF maps a negative byte into 0..255, and %02x pads to two digits,
				// so 16 bytes always give 32 characters; e.g. byte -1 gives "ff" and 10 gives
				// "0a".
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}

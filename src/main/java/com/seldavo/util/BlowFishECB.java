/*
 * The key spec is built once in the constructor, and each call makes a fresh Cipher from it, so
 * one instance can encrypt and decrypt many strings in turn. Any failure in either direction, such
 * as text that isn't Base64 or an unusable key length, is printed and returned as "".
 */
package com.seldavo.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish in ECB mode with PKCS5 padding; the key is the UTF-8 bytes of the given string.
 * encrypt gives Base64 (no line breaks) of the cipher text, decrypt takes it back; both give ""
 * when the key or the data doesn't fit.
 */
public class BlowFishECB {

	private static final String TRANSFORMATION = "Blowfish/ECB/PKCS5Padding";

	private SecretKeySpec mKey;

	public BlowFishECB(String key) {
		// A null key fails here, in the constructor, and is not caught.
		mKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish");
	}

	public String encrypt(String data) {
		try {
			// A new Cipher per call, because a Cipher keeps state between init and doFinal.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, mKey);
			// PKCS5 pads to 8-byte blocks: 5 UTF-8 bytes become 8 (12 Base64 chars), and exactly 8
			// bytes become 16 (24 chars).
			byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String decrypt(String data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, mKey);
			// Text that isn't Base64, or that decodes to a byte count not a multiple of 8, throws
			// here and ends in "".
			byte[] out = cipher.doFinal(Base64.getDecoder().decode(data));
			return new String(out, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

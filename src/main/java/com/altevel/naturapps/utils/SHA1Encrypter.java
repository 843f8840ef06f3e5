/*
 * Computes SHA-1 digests of bytes or of UTF-8 text, and renders a digest as lowercase hex. The
 * String overload encodes the text and passes it to the byte overload, and SHA1toHexString turns
 * the 20-byte digest into 40 characters.
 */
package com.altevel.naturapps.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests and their lowercase hex text.
 */
public class SHA1Encrypter {

	public static byte[] SHA1Encrypt(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(data);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform provides SHA-1.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Digest of the UTF-8 bytes of the text.
	 */
	public static byte[] SHA1Encrypt(String data) {
		try {
			return SHA1Encrypt(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is required on every Java platform, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Two lowercase hex digits per byte, e.g. {0x0a, 0xff} gives "0aff".
	 */
	public static String SHA1toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking with 0xff turns a negative byte into 0..255, so -1 prints "ff" and not
			// "ffffffff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}

/*
 * Static AES helpers that build a fresh Cipher on every call and turn checked crypto exceptions
 * into IllegalStateException.
 */
package com.altevel.naturapps.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (ECB, PKCS5 padding) with a 16-byte key; decrypting with the same key returns the
 * original bytes.
 */
public class AESEncrypter {

	public static byte[] AES128EncryptWithKey(byte[] data, byte[] key) {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] AES128DecryptWithKey(byte[] data, byte[] key) {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] run(int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// A 16-byte key gives AES-128 as named; 24 or 32 bytes would give AES-192 or AES-256,
			// and other lengths throw, surfacing as IllegalStateException, as bad padding does on
			// decrypt.
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}

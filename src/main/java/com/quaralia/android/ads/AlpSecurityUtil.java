/*
 * Turns the stored config back into text in three steps: hex decode, then AES decrypt, then UTF-8
 * decode.
 */
package com.quaralia.android.ads;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;

class AlpSecurityUtil {
	static byte[] md5(byte[] data) throws Exception {
		return MessageDigest.getInstance("MD5").digest(data);
	}

	/**
	 * The config server sends the config as hex of AES, keyed with the MD5 of the key it sends
	 * followed by the device id.
	 */
	static String decrypt(String specialConfig, long key, String deviceId) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key text is the long in decimal followed by the device id; key 42 with id "abc"
		// gives "42abc". Its 16-byte MD5 becomes an AES-128 key.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5((key + deviceId).getBytes("utf-8")), "AES"));
		// With a wrong key or altered text, doFinal usually throws, and callers treat any
		// exception as having no config.
		return new String(cipher.doFinal(Hex.decode(specialConfig)), "utf-8");
	}
}

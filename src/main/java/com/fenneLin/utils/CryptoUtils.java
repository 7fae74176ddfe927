package com.fenneLin.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the content of a paid chapter: AES-128 (ECB, PKCS5 padding) under the 16-byte MD5 of
 * the chapter's encryptKey.
 */
public class CryptoUtils {
	public static byte[] toKeyBytes(String key) throws Exception {
		return MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes("UTF-8"));
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}

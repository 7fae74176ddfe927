package com.fenneLin.http;

/**
 * Digest of a cached answer, to see whether a newer one differs.
 */
public class HttpHelper {
	/** The MD5 hex of the text, as RequestSigner gives it; "" for null. */
	public static String getDigest(String text) {
		return text == null ? "" : RequestSigner.sign(text);
	}
}

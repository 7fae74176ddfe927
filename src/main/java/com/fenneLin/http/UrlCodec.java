package com.fenneLin.http;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Percent-encoding for whole URLs: encode leaves the characters a URL may hold as they are
 * (so "http://host/a b.jpg" becomes "http://host/a%20b.jpg"); decode turns every %XX back.
 */
public class UrlCodec {
	private static final String KUrlChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
			+ "-._~:/?#[]@!$&'()*+,;=%";

	public static String encode(String url, String charset) {
		if (url == null)
			return null;
		StringBuilder sb = new StringBuilder(url.length());
		try {
			for (int i = 0; i < url.length(); i++) {
				char c = url.charAt(i);
				if (c < 0x80 && KUrlChars.indexOf(c) >= 0) {
					sb.append(c);
					continue;
				}
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < url.length())
					end++;
				for (byte b : url.substring(i, end).getBytes(charset))
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
				i = end - 1;
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
		return sb.toString();
	}

	public static String decode(String url, String charset) {
		if (url == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (int i = 0; i < url.length(); i++) {
				char c = url.charAt(i);
				if (c == '%' && i + 2 < url.length() && Character.digit(url.charAt(i + 1), 16) >= 0
						&& Character.digit(url.charAt(i + 2), 16) >= 0) {
					out.write(Integer.parseInt(url.substring(i + 1, i + 3), 16));
					i += 2;
				} else {
					int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
					byte[] b = url.substring(i, end).getBytes(charset);
					out.write(b, 0, b.length);
					i = end - 1;
				}
			}
			return out.toString(charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

/*
 * Copies every cookie in HttpManager's store into the WebView's CookieManager, building a
 * Set-Cookie style string for each one and flushing them to storage at the end.
 */
package com.fenneLin.effects;

import android.content.Context;
import android.webkit.CookieManager;

import com.fenneLin.http.HttpManager;

import org.apache.http.cookie.Cookie;

/**
 * Hands the cookies that HttpManager keeps to the WebView, so pages share its sign-ins.
 */
public class CookieHelper {
	public static void syncCookies(Context context) {
		CookieManager manager = CookieManager.getInstance();
		manager.setAcceptCookie(true);
		for (Cookie c : HttpManager.getInstance().getCookieStore().getCookies()) {
			String domain = c.getDomain();
			if (domain == null)
				continue;
			// The leading dot is removed for the URL host, while the domain attribute keeps it so
			// that subdomains still match.
			String host = domain.startsWith(".") ? domain.substring(1) : domain;
			StringBuilder value = new StringBuilder(c.getName()).append('=').append(c.getValue())
					.append("; domain=").append(domain)
					.append("; path=").append(c.getPath() != null ? c.getPath() : "/");
			manager.setCookie((c.isSecure() ? "https://" : "http://") + host, value.toString());
		}
		manager.flush();
	}
}

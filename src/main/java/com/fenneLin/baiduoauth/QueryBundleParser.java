package com.fenneLin.baiduoauth;

import android.net.Uri;
import android.os.Bundle;

/**
 * Reads the query or fragment of a url ("access_token=a&expires_in=3600&scope=basic+netdisk")
 * into a Bundle of decoded strings; a key without '=' gets "".
 */
public class QueryBundleParser {
	public static Bundle parseQuery(String aQuery) {
		Bundle values = new Bundle();
		if (aQuery == null)
			return values;
		for (String pair : aQuery.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.putString(decode(key), decode(value));
		}
		return values;
	}

	// '+' stands for a space in a form-encoded query
	private static String decode(String aText) {
		return Uri.decode(aText.replace('+', ' '));
	}
}

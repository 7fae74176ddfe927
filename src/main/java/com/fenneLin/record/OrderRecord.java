package com.fenneLin.record;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, for each ordered chapter page (by its order key), whether the page came back in the
 * styled form (flag set) or the plain form.
 */
public class OrderRecord {
	private static final Map<String, Boolean> sRecords = new HashMap<String, Boolean>();

	public static synchronized void markWithFlag(String aKey) {
		sRecords.put(aKey, Boolean.TRUE);
	}

	public static synchronized void markWithoutFlag(String aKey) {
		sRecords.put(aKey, Boolean.FALSE);
	}
}

/*
 * Wraps an org.json object so that callers catch only JsonException: every get* method rethrows
 * org.json's JSONException wrapped. getObject and getArray wrap the nested value without copying
 * it, so writes through those wrappers reach this object. The opt* methods pass straight to
 * org.json and return its fallback instead of an exception.
 */
package com.fenneLin.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's JSON object, over org.json. get* throw JsonException when the key is missing or its
 * value has another type; opt* give the fallback (0, false, "", null) instead.
 */
public class JsonObject2 {
	final JSONObject mObject;

	public JsonObject2(String json) throws JsonException {
		// Null text is refused with a JsonException of its own message before org.json is reached.
		if (json == null)
			throw new JsonException("null json text");
		try {
			mObject = new JSONObject(json);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	JsonObject2(JSONObject object) {
		mObject = object;
	}

	/**
	 * A key mapped to JSON null still counts as present.
	 */
	public boolean has(String key) {
		return mObject.has(key);
	}

	/** Number of keys. */
	public int length() {
		return mObject.length();
	}

	public String getString(String key) throws JsonException {
		try {
			return mObject.getString(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public int getInt(String key) throws JsonException {
		try {
			// org.json converts the value rather than failing. A number is cut to an int, so 2.7
			// gives 2, and a numeric string such as "5" is accepted as 5.
			return mObject.getInt(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public long getLong(String key) throws JsonException {
		try {
			return mObject.getLong(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public double getDouble(String key) throws JsonException {
		try {
			return mObject.getDouble(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public boolean getBoolean(String key) throws JsonException {
		try {
			return mObject.getBoolean(key);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonObject2 getObject(String key) throws JsonException {
		try {
			return new JsonObject2(mObject.getJSONObject(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonArrayWrapper getArray(String key) throws JsonException {
		try {
			return new JsonArrayWrapper(mObject.getJSONArray(key));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public String optString(String key) {
		return mObject.optString(key);
	}

	public String optString(String key, String fallback) {
		return mObject.optString(key, fallback);
	}

	public int optInt(String key) {
		return mObject.optInt(key);
	}

	public int optInt(String key, int fallback) {
		return mObject.optInt(key, fallback);
	}

	public long optLong(String key) {
		return mObject.optLong(key);
	}

	public long optLong(String key, long fallback) {
		return mObject.optLong(key, fallback);
	}

	public double optDouble(String key) {
		// Unlike the other one-argument opt* methods, this one gives NaN, not 0, when the key is
		// missing or not numeric.
		return mObject.optDouble(key);
	}

	public double optDouble(String key, double fallback) {
		return mObject.optDouble(key, fallback);
	}

	public boolean optBoolean(String key) {
		return mObject.optBoolean(key);
	}

	public boolean optBoolean(String key, boolean fallback) {
		return mObject.optBoolean(key, fallback);
	}

	/** The object under key, or null. */
	public JsonObject2 optObject(String key) {
		// A key holding any other type, a string included, also gives null, not a JsonException.
		JSONObject o = mObject.optJSONObject(key);
		return o == null ? null : new JsonObject2(o);
	}

	/** The array under key, or null. */
	public JsonArrayWrapper optArray(String key) {
		JSONArray a = mObject.optJSONArray(key);
		return a == null ? null : new JsonArrayWrapper(a);
	}

	@Override
	public String toString() {
		return mObject.toString();
	}
}

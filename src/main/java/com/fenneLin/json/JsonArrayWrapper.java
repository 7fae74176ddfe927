/*
 * Wraps an org.json array so that callers deal only with JsonException and JsonObject2. Each get*
 * method rethrows org.json's JSONException wrapped, while optObject gives null for a missing or
 * non-object entry. The package-only constructor keeps the given array itself, not a copy. So a
 * wrapper from JsonObject2.getArray or optArray works on the parent's array, and a put through it
 * changes the parent too.
 */
package com.fenneLin.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's JSON array, over org.json; its objects come as JsonObject2.
 */
public class JsonArrayWrapper {
	final JSONArray mArray;

	public JsonArrayWrapper() {
		mArray = new JSONArray();
	}

	public JsonArrayWrapper(String json) throws JsonException {
		// Null text is refused with a JsonException of its own message before org.json is reached.
		if (json == null)
			throw new JsonException("null json text");
		try {
			mArray = new JSONArray(json);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	JsonArrayWrapper(JSONArray array) {
		mArray = array;
	}

	public int length() {
		return mArray.length();
	}

	public JsonObject2 getObject(int index) throws JsonException {
		try {
			return new JsonObject2(mArray.getJSONObject(index));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	/** The object at index, or null. */
	public JsonObject2 optObject(int index) {
		JSONObject o = mArray.optJSONObject(index);
		return o == null ? null : new JsonObject2(o);
	}

	public String getString(int index) throws JsonException {
		try {
			return mArray.getString(index);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public int getInt(int index) throws JsonException {
		try {
			return mArray.getInt(index);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	/** Sets the object at index, padding with nulls when index is past the end. */
	public JsonArrayWrapper put(int index, JsonObject2 value) throws JsonException {
		try {
			// A null value fails here with a NullPointerException, not a JsonException, because
			// its mObject is read first.
			mArray.put(index, value.mObject);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
		return this;
	}

	@Override
	public String toString() {
		return mArray.toString();
	}
}

package com.quadavan.core.util;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON helpers shared by the SDK.
 */
public class JsonUtils {

	/**
	 * @return the parsed object, or null for null or malformed text
	 */
	public static JSONObject parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	public static int getInt(JSONObject json, String key) throws JSONException {
		return json.getInt(key);
	}

	public static long getLong(JSONObject json, String key) throws JSONException {
		return json.getLong(key);
	}

	public static String getString(JSONObject json, String key) throws JSONException {
		return json.getString(key);
	}

	/**
	 * Nested objects become HashMaps and arrays ArrayLists; JSON nulls become null.
	 */
	public static HashMap<String, Object> toMap(JSONObject json) throws JSONException {
		HashMap<String, Object> map = new HashMap<>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toJava(json.get(key)));
		}
		return map;
	}

	/**
	 * Every value as its text, e.g. 5 becomes "5".
	 */
	public static HashMap<String, String> toStringMap(JSONObject json) {
		HashMap<String, String> map = new HashMap<>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}

	/**
	 * A Bundle with every value of the JSON object stored as its text.
	 */
	public static Bundle toBundle(String jsonText) throws JSONException {
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : toStringMap(new JSONObject(jsonText)).entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		return bundle;
	}

	private static Object toJava(Object value) throws JSONException {
		if (value == JSONObject.NULL) {
			return null;
		}
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		return value;
	}
}

package com.quadavan.utils;

import android.util.Patterns;

import com.quadavan.BKException;
import com.quadavan.BKProperties;
import com.quadavan.InvalidPayloadException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks and conversions for event names, event data and user-info values.
 */
public final class DataUtils {
	/**
	 * Letters, digits, space, '_', '-' and '.', at most 64 characters ('$' is kept for event ids).
	 */
	private static final Pattern EVENT_NAME = Pattern.compile("[\\p{L}\\p{N} _.-]{1,64}");

	private DataUtils() {
	}

	public static String sanitizeEventName(String name) {
		return name == null ? null : name.trim();
	}

	public static boolean isValidEventName(String name) {
		return name != null && EVENT_NAME.matcher(name).matches();
	}

	/**
	 * A copy with trimmed keys and without null values. Throws when the map is null, a key is
	 * blank, or a value cannot be sent as JSON.
	 */
	public static HashMap<String, Object> validatePayload(HashMap<String, Object> data)
			throws InvalidPayloadException {
		if (data == null) {
			throw new InvalidPayloadException("Event data is missing");
		}
		HashMap<String, Object> valid = new HashMap<>();
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			String key = entry.getKey() == null ? "" : entry.getKey().trim();
			if (key.isEmpty()) {
				throw new InvalidPayloadException("Event data has an empty key");
			}
			if (entry.getValue() != null) {
				valid.put(key, jsonValue(key, entry.getValue()));
			}
		}
		return valid;
	}

	/**
	 * The event data as key, value, key, value..., values in their JSON form (maps become
	 * objects, lists and arrays become arrays); a null map gives no pairs. Every event type is
	 * converted the same way.
	 */
	public static Object[] toEventPayload(HashMap<String, Object> data, BKProperties.BKEventType eventType)
			throws InvalidPayloadException {
		if (data == null) {
			return new Object[0];
		}
		Object[] pairs = new Object[data.size() * 2];
		int i = 0;
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null) {
				continue;
			}
			pairs[i++] = entry.getKey();
			pairs[i++] = jsonValue(entry.getKey(), entry.getValue());
		}
		Object[] result = new Object[i];
		System.arraycopy(pairs, 0, result, 0, i);
		return result;
	}

	public static Object[] toEventData(HashMap<String, Object> data, BKProperties.BKEventType eventType)
			throws BKException {
		return toEventPayload(data, eventType);
	}

	public static boolean isValidPhone(String phone) {
		return phone != null && Patterns.PHONE.matcher(phone).matches();
	}

	/**
	 * Trimmed, with every character other than a letter, digit or '_' turned into '_'.
	 */
	public static String sanitizeKey(String key) {
		return key.trim().replaceAll("[^\\p{L}\\p{N}_]", "_");
	}

	/**
	 * Copies every entry with a key and a JSON-able value into json.
	 */
	public static void copyToJson(HashMap<?, ?> map, JSONObject json) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = JSONObject.wrap(entry.getValue());
			if (entry.getKey() != null && value != null && entry.getValue() != null) {
				try {
					json.put(String.valueOf(entry.getKey()), value);
				} catch (JSONException e) {
					BKUtilLogger.showErrorLog("bk_test", "value dropped for " + entry.getKey());
				}
			}
		}
	}

	private static Object jsonValue(String key, Object value) throws InvalidPayloadException {
		Object wrapped = JSONObject.wrap(value);
		if (wrapped == null) {
			throw new InvalidPayloadException("Unsupported value for key " + key);
		}
		return wrapped;
	}
}

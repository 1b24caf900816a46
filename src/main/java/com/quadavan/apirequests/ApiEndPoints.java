package com.quadavan.apirequests;

import com.quadavan.QuadaVanCore;

import org.json.JSONObject;

/**
 * The API and events base URLs. No host is built in: the defaults are settings, taken from the
 * system properties quadavan.api / quadavan.events, else from the "endPoints" of the host app's
 * assets config, else empty (requests then fail with code -1 until an init bundle or an auth
 * reply gives the endpoints).
 */
public class ApiEndPoints {
    public static String apiEndPoint;
    public static String eventsEndPoint;

    public static String defaultApiEndPoint() {
        return setting("quadavan.api", "api");
    }

    public static String defaultEventsEndPoint() {
        return setting("quadavan.events", "events");
    }

    public static String fallbackApiEndPoint() {
        return defaultApiEndPoint();
    }

    public static String fallbackEventsEndPoint() {
        return defaultEventsEndPoint();
    }

    private static String setting(String property, String configKey) {
        String value = System.getProperty(property);
        if (value != null && !value.trim().isEmpty())
            return value;
        try {
            JSONObject endPoints = QuadaVanCore.readUpshotConfig(QuadaVanCore.getContext()).optJSONObject("endPoints");
            return endPoints == null ? "" : endPoints.optString(configKey);
        } catch (Exception e) {
            return "";
        }
    }
}

package com.quadavan.apirequests;

import android.content.Context;

import com.quadavan.BKProperties;
import com.quadavan.networking.NetworkCallback;
import com.quadavan.networking.NetworkDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends activity events to the events base at once. An event that does not reach the server is
 * kept and sent again by send(), which runs when the SDK has a network after authentication.
 */
public class EventSender {
    private static final List<String> pending = new ArrayList<>();
    private final ApiCredentialsProvider credentials;

    public EventSender(Context context) {
        credentials = new ApiCredentialsProvider(context);
    }

    /** Sends the events kept from failed attempts. */
    public void send() {
        List<String> events;
        synchronized (pending) {
            events = new ArrayList<>(pending);
            pending.clear();
        }
        for (String event : events)
            post(event);
    }

    public void sendEvent(JSONObject event) {
        if (event != null)
            post(event.toString());
    }

    public void sendSubTypeEvent(JSONObject event, BKProperties.BKEventSubType subType) {
        if (event == null)
            return;
        try {
            event.put("subType", subType.getValue());
        } catch (JSONException e) {
        }
        sendEvent(event);
    }

    private void post(final String event) {
        NetworkDispatcher.execute(credentials.request(ApiCredentialsProvider.EVENT_REQUEST, "POST",
                ApiEndPoints.eventsEndPoint + "/v1/activity-events", event, ApiCredentialsProvider.appUid()),
                new NetworkCallback() {
                    @Override
                    public void onResponse(int requestId, String url, int responseCode, Object response, String message) {
                        // Only events that did not arrive are kept; a 4xx rejection is final.
                        if (responseCode == -1 || responseCode >= 500) {
                            synchronized (pending) {
                                pending.add(event);
                            }
                        }
                    }
                });
    }
}

/*
 * Checks that EventSender keeps an activity event it could not deliver and sends it exactly once
 * with a later send(). The event first goes to an address where nothing listens. Then the events
 * endpoint points to a StubServer, and its received requests are counted by activityId.
 */
package com.quadavan.apirequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventSenderTest {

    /**
     * Counts the requests on the activity-events path whose JSON body names the given activity.
     */
    private static int sent(StubServer server, String activityId) throws Exception {
        JSONArray received = server.received("/events/v1/activity-events");
        int n = 0;
        for (int i = 0; i < received.length(); i++)
            if (new JSONObject(received.getJSONObject(i).getString("body")).optString("activityId").equals(activityId))
                n++;
        return n;
    }

    /** An activity event that does not reach the server is kept, and send() delivers it once. */
    @Test
    public void anUndeliveredEventIsSentAgainBySend() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing listens on port 1 of localhost, so this send fails and the event must be kept.
        ApiEndPoints.eventsEndPoint = "http://127.0.0.1:1/events";
        new EventSender(context).sendEvent(new JSONObject().put("activityId", "kept1"));
        SdkStart.idle();

        StubServer up = StubServer.start("stubserver/rewards.json");
        try {
            ApiEndPoints.eventsEndPoint = up.eventsEndPoint();
            // The new server has received nothing for kept1 before send() is called.
            assertEquals(0, sent(up, "kept1"));
            new EventSender(context).send();
            assertTrue(SdkStart.idleUntil(() -> {
                try {
                    return sent(up, "kept1") == 1;
                } catch (Exception e) {
                    return false;
                }
            }, SdkStart.TIMEOUT_MS));
            // A second send must not deliver the event again, so the count stays at 1.
            new EventSender(context).send();
            SdkStart.idle();
            assertEquals(1, sent(up, "kept1"));
        } finally {
            up.stop();
        }
    }
}

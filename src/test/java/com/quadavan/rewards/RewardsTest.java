/*
 * Exercises the rewards calls of QuadaVan's public API against a server seeded from
 * stubserver/rewards.json. setUp registers user1 through setUserInfoBundle and idles, so every
 * request a test makes carries that identity. call wraps each request in a listener and idles
 * until either callback has filled its result pair. balance builds on call to read the first
 * program's balance. The tests check how a redeem changes status and history, which headers are
 * sent, and that server refusals and an unreachable server both come back through onErrorReceived.
 */
package com.quadavan.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.quadavan.QuadaVan;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

/** Rewards through QuadaVan's public API against the stand-in server (program R1, 100 points for user1). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RewardsTest {
    private SdkStart sdk;

    @Before
    public void setUp() throws Exception {
        // A fresh SDK and server for each test; tearDown stops them.
        sdk = SdkStart.start("stubserver/rewards.json");
        Bundle user = new Bundle();
        user.putString("appuid", "user1");
        QuadaVan.getBKInstance().setUserInfoBundle(user, null);
        // Idling lets the user registration finish before a test sends requests.
        SdkStart.idle();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** {"ok" or "error", the answer's text}, once the listener was called. */
    private static String[] call(Consumer<BKRewardsResponseListener> request) {
        // Index 0 holds "ok" or "error" and index 1 the response text. A null at index 0 means
        // neither callback has run yet.
        final String[] result = new String[2];
        request.accept(new BKRewardsResponseListener() {
            @Override
            public void rewardsResponse(Object response) {
                result[0] = "ok";
                result[1] = response.toString();
            }

            @Override
            public void onErrorReceived(Object error) {
                result[0] = "error";
                result[1] = error.toString();
            }
        });
        // Fails with "no answer" if neither callback runs within the timeout.
        assertTrue("no answer", SdkStart.idleUntil(() -> result[0] != null, SdkStart.TIMEOUT_MS));
        return result;
    }

    private int balance() throws Exception {
        String[] status = call(l -> QuadaVan.getBKInstance().getRewardsStatusWithCompletionBlock(sdk.app, l));
        assertEquals("ok", status[0]);
        // Only the first program is read, and asserting that it is R1 makes a reordered fixture
        // fail here.
        JSONObject program = new JSONObject(status[1]).getJSONArray("programs").getJSONObject(0);
        assertEquals("R1", program.getString("programId"));
        return program.getInt("balance");
    }

    @Test
    public void redeemLowersTheBalanceAndShowsInTheHistory() throws Exception {
        assertEquals(100, balance());
        String[] details = call(l -> QuadaVan.getBKInstance().getRewardDetailsForProgramId(sdk.app, "R1", l));
        assertEquals("ok", details[0]);
        assertEquals("Points for purchases", new JSONObject(details[1]).getString("description"));

        // Redeems 30 points with the remark gift. The reply already carries 100 - 30 = 70.
        String[] redeem = call(l -> QuadaVan.getBKInstance().redeemRewardsWithProgramId(sdk.app, "R1", 30, 1, "gift", l));
        assertEquals("ok", redeem[0]);
        assertEquals(70, new JSONObject(redeem[1]).getInt("balance"));
        // A fresh status read agrees, so the server kept the change.
        assertEquals(70, balance());

        String[] history = call(l -> QuadaVan.getBKInstance().getRewardHistoryForProgramId(sdk.app, "R1", 1, l));
        assertEquals("ok", history[0]);
        JSONArray entries = new JSONObject(history[1]).getJSONArray("history");
        // The one redeem is the only history entry, with its points and remark.
        assertEquals(1, entries.length());
        assertEquals(30, entries.getJSONObject(0).getInt("points"));
        assertEquals("gift", entries.getJSONObject(0).getString("remarks"));

        // Each call went out with the user's identity and the SDK's user agent.
        JSONObject headers = sdk.server.received("/api/v1/rewards").getJSONObject(0).getJSONObject("headers");
        // The identity from setUp and the app id given at start-up both come back as headers.
        assertEquals("user1", headers.getString("X-App-Uid"));
        assertEquals("A1", headers.getString("X-App-Id"));
        assertTrue(headers.getString("User-Agent").startsWith(sdk.app.getPackageName()));
    }

    @Test
    public void overBalanceAndUnknownProgramReportErrors() throws Exception {
        // 101 is one point over the 100-point balance.
        String[] tooMuch = call(l -> QuadaVan.getBKInstance().redeemRewardsWithProgramId(sdk.app, "R1", 101, 1, "", l));
        assertEquals("error", tooMuch[0]);
        assertEquals("insufficient points", new JSONObject(tooMuch[1]).getString("error"));
        // The refused redeem left the balance at 100.
        assertEquals(100, balance());

        String[] unknown = call(l -> QuadaVan.getBKInstance().getRewardDetailsForProgramId(sdk.app, "NOPE", l));
        assertEquals("error", unknown[0]);
        assertEquals("unknown program", new JSONObject(unknown[1]).getString("error"));

        // No server at all: the failure still reaches the listener, with the error text.
        sdk.server.stop();
        // With the server stopped, the request fails.
        String[] offline = call(l -> QuadaVan.getBKInstance().getRewardsStatusWithCompletionBlock(sdk.app, l));
        assertEquals("error", offline[0]);
        // The error text is not empty.
        assertFalse(offline[1].isEmpty());
    }
}

/*
 * Runs the rule engine through the whole SDK. Events are created with createEvent, and the results
 * show as a started BKCampaignActivity and as the purchase streak read from getStreakData. The
 * first test moves the stored aggregate state back one day through RuleEngineStore and initialises
 * the SDK again, so the next purchase falls on a new day. The second test starts the SDK itself
 * and creates a purchase from inside onAuthenticationSuccess while isInboxLoaded is still false.
 * Each test assigns the server field, which tearDown stops.
 */
package com.quadavan.ruleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;
import com.quadavan.activitymanager.BKCampaignActivity;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.streak.StreakManager;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.StubServer;
import com.quadavan.testsupport.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rules the server sends with the inbox: a campaign whose rule needs two "purchase" events
 * shows on the second one, also when the first came before the inbox loaded, and the purchase
 * streak grows on a new day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RuleEngineSdkTest {

	/**
	 * Set inside each test, since the two tests start the server in different ways.
	 */
	private StubServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void secondPurchaseShowsTheCampaignAndTheStreakGrowsOnANewDay() throws Exception {
		SdkStart sdk = SdkStart.start("rules/purchase.json");
		server = sdk.server;
		assertEquals(SdkStart.SUCCESS, sdk.authResult);
		QuadaVan quadaVan = QuadaVan.getBKInstance();
		quadaVan.createEvent("purchase", new HashMap<String, Object>(), false);
		quadaVan.createEvent("browse", new HashMap<String, Object>(), false);
		// One purchase plus a browse is not enough, so no screen was started.
		assertNull(shadowOf(sdk.app).getNextStartedActivity());

		quadaVan.createEvent("purchase", new HashMap<String, Object>(), false);
		// The second purchase meets the rule and starts the campaign screen at once.
		Intent intent = shadowOf(sdk.app).getNextStartedActivity();
		assertNotNull(intent);
		BKCampaignActivity screen = Robolectric.buildActivity(BKCampaignActivity.class, intent).setup().get();
		assertEquals("a1", screen.getActivityDelegate().getActivityId());
		// All purchases so far fell on the same day, so the streak is 1.
		assertEquals(1, streakDays(quadaVan));

		// The last purchase day becomes yesterday; the app starts again and a purchase follows.
		ArrayList<ContentValues> rows = new ArrayList<>();
		RuleEngineStore store = new RuleEngineStore(sdk.app);
		// The rows are read right after this call, so the test relies on the callback having run
		// by then.
		store.fetchAggregates(-1, (result, status, id) -> rows.addAll(result));
		JSONArray state = new JSONArray(rows.get(0).getAsString("aggMap"));
		for (int i = 0; i < state.length(); i++) {
			// Sets every entry's day to yesterday, so the next purchase counts as a new day.
			state.getJSONObject(i).put("day", StreakManager.today() - 1);
		}
		store.saveAggregates(state.toString(), -1, null);
		// Initialises again with the same server and ids, so the engine loads the aged state.
		assertEquals(SdkStart.SUCCESS, SdkStart.initialise(sdk.app, SdkStart.bundle(server, "A1", "O1")));
		SdkStart.idle();
		quadaVan.createEvent("purchase", new HashMap<String, Object>(), false);
		// The day before plus today: 1 + 1 = 2.
		assertEquals(2, streakDays(quadaVan));
		// This purchase starts no further campaign.
		assertNull(shadowOf(sdk.app).getNextStartedActivity());
	}

	@Test
	public void aPurchaseMadeBeforeTheInboxLoadedCountsOnce() throws Exception {
		// Clears the SDK's static state, because this test does its own start-up instead of
		// SdkStart.start.
		SdkStart.resetStatics();
		server = StubServer.start("rules/purchase.json");
		Application app = RuntimeEnvironment.getApplication();
		boolean[] purchased = {false};
		QuadaVan.initialiseQuadaVan(app, SdkStart.bundle(server, "A1", "O1"), new BKAuthCallback() {
			@Override
			public void onAuthenticationSuccess() {
				// The callback runs before the inbox has loaded, which is the case under test.
				assertFalse(QuadaVanCore.isInboxLoaded);
				// A non-null result from createEvent marks the purchase as made.
				purchased[0] = QuadaVan.getBKInstance().createEvent("purchase", new HashMap<String, Object>(), false) != null;
			}

			@Override
			public void onAuthenticationError(String error) {
			}
		});
		// Waits for the callback's purchase, then idles so the inbox finishes loading.
		assertTrue(SdkStart.idleUntil(() -> purchased[0], SdkStart.TIMEOUT_MS));
		SdkStart.idle();
		assertTrue(QuadaVanCore.isInboxLoaded);
		// After loading, the early purchase counts once, so there is still no campaign.
		assertNull(shadowOf(app).getNextStartedActivity());
		QuadaVan.getBKInstance().createEvent("purchase", new HashMap<String, Object>(), false);
		// One more purchase is the second one, and the campaign starts.
		assertNotNull(shadowOf(app).getNextStartedActivity());
	}

	private static int streakDays(QuadaVan quadaVan) throws Exception {
		// Reads the day count of the purchaseDays streak.
		return new JSONObject(quadaVan.getStreakData()).getJSONObject("purchaseDays").getInt("days");
	}
}

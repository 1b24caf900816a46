/*
 * Drives the SDK through the BkUnityUtil bridge the way a game's scripts would, passing JSON text
 * in and reading JSON text back, against the test server loaded with unity/host.json. Each test
 * resets the SDK statics, starts the server and installs a static auth listener that records into
 * heard. Each test then starts the engine and checks the bridge's results, either directly or
 * through the requests and state the server recorded. The ordered heard list checks callback order
 * as a whole, e.g. "[success]" after start.
 */
package com.quadavan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.quadavan.QuadaVan;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BKCampaignActivity;
import com.quadavan.push.BKPushRedirectionActivity;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.StubServer;
import com.quadavan.testsupport.TestApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Unity host example: Unity can't run here, so this plays its part. Its scripts call
 * BkUnityUtil as a plugin does, with JSON text in and out, from the player's Activity, against
 * the stand-in server (unity/host.json: a rating campaign for "level_up", badge b1, program R1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UnityHostExampleTest {
	/**
	 * The same ids go into the start options and into the asset config of the permission test.
	 */
	private static final String APP = "unity-host-app-01";
	private static final String OWNER = "unity-host-owner-01";
	private final BkUnityUtil unity = BkUnityUtil.getInstance();
	/**
	 * Auth results, activity appear/dismiss and push actions in the order heard, compared through
	 * List.toString.
	 */
	private final List<String> heard = new ArrayList<>();
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Must run before the server starts, because Robolectric keeps the SDK's static state from
		// earlier tests.
		SdkStart.resetStatics();
		server = StubServer.start("unity/host.json");
		// startQuadaVanEngineWithOptions takes no listener, so start() only learns the auth result
		// through this static field.
		BkUnityUtil.bkUnityAuthCallback = new BkUnityUtil.BkUnityInitListener() {
			@Override
			public void onAuthenticationSuccess() {
				heard.add("success");
			}

			@Override
			public void onAuthenticationError(String error) {
				heard.add(error);
			}
		};
	}

	@After
	public void tearDown() {
		// Also clears the endpoint properties set at server start.
		server.stop();
	}

	@Test
	public void unityScriptsUseTheSdkThroughTheBridge() throws Exception {
		Activity player = start();
		// A null entry means the callback has not run yet; the wait below polls for it.
		final Boolean[] uploaded = new Boolean[1];
		unity.setUserInfo("{\"appuID\":\"player1\",\"firstName\":\"Ann\",\"age\":30,\"level\":7}", ok -> uploaded[0] = ok);
		assertTrue(SdkStart.idleUntil(() -> uploaded[0] != null, SdkStart.TIMEOUT_MS));
		JSONObject user = new JSONObject(unity.getUserInfo());
		assertEquals("Ann", user.getString("firstName"));
		assertEquals(30, user.getInt("age"));
		// "level" is not one of the named user fields, so it comes back under "others".
		assertEquals(7, user.getJSONObject("others").getInt("level"));
		assertEquals("player1", unity.getUpshotUserID(player));

		unity.createEvent("{\"score\":120,\"items\":[\"sword\"]}", "level_up", false);
		dispatch(player);
		assertEquals(120, sentEvent("level_up").getInt("score"));
		assertEquals("sword", sentEvent("level_up").getJSONArray("items").getString(0));

		SdkStart.idle(); // the new appuid reloads the inbox
		final String[] inbox = new String[1];
		// inbox[0] is read on the next line without idling, so this relies on getInbox calling
		// back before it returns.
		unity.getInbox(messages -> inbox[0] = messages);
		JSONObject rating = new JSONObject(inbox[0]).getJSONArray("Activities").getJSONObject(0)
				.getJSONArray("activities").getJSONObject(0);
		assertEquals("r1c1", rating.getString("activityId"));
		assertEquals("level_up", rating.getJSONArray("tags").getString(0));

		// "achivedTime" is the key name as the bridge writes it.
		JSONObject star = new JSONObject(unity.getAchievements()).getJSONArray("active_list").getJSONObject(0);
		assertEquals("b1c1", star.getString("badge"));
		assertEquals("First win", star.getString("badgeDesc"));
		assertEquals(1700000000L, star.getLong("achivedTime"));

		unity.showActivity(player, -1, "level_up", new BkUnityUtil.BkUnityActivityListener() {
			@Override
			public void onBkActivityDidAppear(String type) {
				heard.add("appear " + type);
			}

			@Override
			public void onBkActivityDidDismiss(String type) {
				heard.add("dismiss " + type);
			}

			@Override
			public void onBkActivityPrformedAction(String json) {
			}

			@Override
			public void onBkActivityDidSkipped(String type) {
			}
		});
		// Under Robolectric, showActivity only records the started Intent; the campaign screen is
		// created and set up here from that Intent.
		ActivityController<BKCampaignActivity> screen = Robolectric.buildActivity(BKCampaignActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// Finishing and then destroying the screen is what produces the dismiss callback expected
		// below.
		screen.get().finish();
		screen.pause().stop().destroy();
		// The listener receives the type as the string of BKActivityTypes.getValue, not the enum
		// name.
		String rate = String.valueOf(BKActivityTypes.ACTIVITY_RATINGS.getValue());
		assertEquals("[success, appear " + rate + ", dismiss " + rate + "]", heard.toString());

		final String[] rewards = new String[1];
		// Both branches fill rewards, so the wait ends on failure too; the "error " prefix then
		// makes the JSON parse fail.
		unity.getRewardsList(player, new BkUnityUtil.BkUnityRewardDispatchCallback() {
			@Override
			public void rewardsResponse(String response) {
				rewards[0] = response;
			}

			@Override
			public void onErrorReceived(String error) {
				rewards[0] = "error " + error;
			}
		});
		assertTrue(SdkStart.idleUntil(() -> rewards[0] != null, SdkStart.TIMEOUT_MS));
		assertEquals(50, new JSONObject(rewards[0]).getJSONArray("programs").getJSONObject(0).getInt("balance"));
	}

	/** A game that names the bridge's receiver in its manifest hears a tapped push on its listener. */
	@Test
	public void aTappedPushReachesTheRegisteredPushListener() throws Exception {
		Activity player = start();
		// The package's own meta-data is edited after start, so the SDK finds the receiver class
		// when the push is tapped.
		ApplicationInfo manifest = shadowOf(player.getPackageManager()).getInternalMutablePackageInfo(player.getPackageName()).applicationInfo;
		manifest.metaData = new Bundle();
		manifest.metaData.putString("BkPushActionReceiver", BkUnityPushActionReceiver.class.getName());
		final String[] pushInfo = new String[1];
		BkUnityUtil.registerBkPushListener((action, info) -> {
			heard.add("push action '" + action + "'");
			pushInfo[0] = info;
		});
		Bundle push = new Bundle();
		push.putString("bk", "m-9");
		push.putString("title", "Gift");
		push.putString("alert", "A gift waits");
		push.putString("appData", "{\"level\":3}");
		QuadaVan.getBKInstance().buildEnhancedPushNotification(player, push, true);
		ShadowNotificationManager notifications = shadowOf(player.getSystemService(NotificationManager.class));
		// The notification may be posted after the call returns, so the test waits for exactly
		// one.
		assertTrue(SdkStart.idleUntil(() -> notifications.size() == 1, SdkStart.TIMEOUT_MS));

		// The saved Intent of the notification's content PendingIntent; creating
		// BKPushRedirectionActivity with it plays the tap.
		Intent tap = shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
		Robolectric.buildActivity(BKPushRedirectionActivity.class, tap).create();
		SdkStart.idle();
		// The listener hears an empty action string, and the info JSON carries appData as text.
		assertEquals("[success, push action '']", heard.toString());
		assertEquals("{\"level\":3}", new JSONObject(pushInfo[0]).getString("appData"));
	}

	/** Unity's key names and JSON values reach the SDK in its own forms. */
	@Test
	public void unityJsonReachesTheSdkInItsForms() throws Exception {
		Activity player = start();
		unity.setUserInfo("{\"appuID\":\"player2\",\"facebookID\":\"fb9\",\"lat\":12.5,\"lng\":77.5}", null);
		unity.createPageViewEvent("Shop", "{\"from\":\"Map\"}");
		// A null params string is accepted for a page view.
		unity.createPageViewEvent("Map", null);
		unity.createAttributionEvent("{\"attributionSource\":\"ads\",\"utm_source\":\"mail\",\"utm_medium\":\"email\",\"utm_campaign\":7}");
		// Push details without userInfo are refused, not thrown at the game.
		BkUnityUtil.sendPushDetails(player, "{\"pushPayload\":{\"bk\":\"m-7\"}}", null);
		dispatch(player);
		JSONObject user = new JSONObject(unity.getUserInfo());
		// The bridge's "facebookID" key is stored as "facebook".
		assertEquals("fb9", user.getString("facebook"));
		assertEquals(77.5, user.getJSONObject("others").getDouble("lng"), 0);
		assertEquals("Shop", sentEvent("pageViewNative").getString("pageTo"));
		assertEquals("Map", sentEvent("pageViewNative").getString("from"));
		// The numeric utm_campaign 7 arrives as the string "7"; the attribution event is the one
		// whose name is "".
		assertEquals("7", sentEvent("").getString("utm_campaign"));
		// The refused push details never reach the server's push details path.
		assertEquals(0, server.received("/api/v1/push/details").length());
	}

	@Test
	public void startQuadaVanEngineAsksForPermissionsThenStartsFromTheConfig() throws Exception {
		// Must be set before the player Activity is built, because its getAssets reads this
		// context's assets.
		UnityPlayer.withConfig = SdkStart.withConfig(RuntimeEnvironment.getApplication(), new JSONObject()
				.put("appId", APP).put("ownerId", OWNER).put("location", false)
				.put("endPoints", new JSONObject().put("api", server.apiEndPoint()).put("events", server.eventsEndPoint()))
				.toString());
		// With the permission already granted, the check below expects no "BkPermissionFragment"
		// to remain.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity player = Robolectric.buildActivity(UnityPlayer.class).setup().get();
		BkUnityUtil.BkUnityInitListener listener = BkUnityUtil.bkUnityAuthCallback;
		// With the static field cleared, the "success" entry can only come from the listener
		// passed to startQuadaVanEngine.
		BkUnityUtil.bkUnityAuthCallback = null;
		unity.startQuadaVanEngine(player, listener);
		assertTrue(SdkStart.idleUntil(() -> !heard.isEmpty(), SdkStart.TIMEOUT_MS));
		assertEquals("[success]", heard.toString());
		assertNull(player.getFragmentManager().findFragmentByTag("BkPermissionFragment"));
	}

	/** The player's Activity, its app carrying the config asset of SdkStart.withConfig. */
	public static class UnityPlayer extends Activity {
		/**
		 * Static because Robolectric builds UnityPlayer by class, so the test cannot hand it a
		 * context.
		 */
		static Context withConfig;

		@Override
		public AssetManager getAssets() {
			return withConfig.getAssets();
		}
	}

	/** startQuadaVanEngineWithOptions, as a Unity script gives the options, until the listener hears. */
	private Activity start() throws Exception {
		Activity player = Robolectric.buildActivity(Activity.class).setup().get();
		// Keys as a script passes them; "BKExceptionHandler" false in these options.
		unity.startQuadaVanEngineWithOptions(player, new JSONObject().put("BKApplicationID", APP)
				.put("BKApplicationOwnerID", OWNER).put("BKExceptionHandler", false)
				.put("api", server.apiEndPoint()).put("events", server.eventsEndPoint()).toString());
		assertTrue(SdkStart.idleUntil(() -> !heard.isEmpty(), SdkStart.TIMEOUT_MS));
		assertEquals("[success]", heard.toString());
		// Lets the startup requests that follow authentication finish before the test continues.
		SdkStart.idle();
		return player;
	}

	private void dispatch(Activity player) {
		final Boolean[] sent = new Boolean[1];
		// Waits until the dispatch callback reports, then requires the reported value to be true.
		unity.dispatchNow(player, false, ok -> sent[0] = ok);
		assertTrue(SdkStart.idleUntil(() -> sent[0] != null, SdkStart.TIMEOUT_MS));
		assertTrue(sent[0]);
	}

	/** The params of the first event of that name the server received ("" for attribution). */
	private JSONObject sentEvent(String name) throws Exception {
		for (JSONObject event : server.analyticsEvents()) {
			// Defaulting to null means events with no name never match, not even for "".
			if (name.equals(event.optString("name", null))) {
				return event.getJSONObject("params");
			}
		}
		throw new AssertionError("no event " + name);
	}
}

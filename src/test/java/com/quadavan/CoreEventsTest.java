/*
 * Robolectric tests of event recording. setUp starts the SDK against a StubServer loaded from
 * core/app.json and takes the QuadaVan instance, and tearDown calls sdk.stop after each test. Each
 * test records events through QuadaVan and makes them reach the server by dispatchNow, by a
 * dispatch timer or by the app going to the background. It then reads back, by event name, what
 * the server received.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadavan.apirequests.ApiEndPoints;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.TestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Events: recorded, closed and sent to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CoreEventsTest {
	private SdkStart sdk;
	private QuadaVan qv;

	@Before
	public void setUp() throws Exception {
		sdk = SdkStart.start("core/app.json");
		qv = QuadaVan.getBKInstance();
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void eventsReachTheServerAfterDispatchNow() throws Exception {
		qv.setLocation(1.5, 2.5);
		String purchase = qv.createEvent("Purchase", map("item", "book", "price", 12), false);
		// With false the returned id ends in "$c", with true in "$p"; the event created with true
		// is the one later finished with closeEvent.
		assertTrue(purchase.endsWith("$c"));
		assertTrue(qv.createEvent("pageViewNative", map("pageTo", "Home"), true).endsWith("$p"));
		qv.createEvent("pageViewWeb", map("pageTo", "Cart"), false);
		HashMap<String, String> attribution = new HashMap<>();
		attribution.put("attributionSource", "ads");
		attribution.put("utm_source", "mail");
		attribution.put("utm_medium", "email");
		attribution.put("utm_campaign", "spring");
		qv.createAttributionEvent(attribution);
		qv.createLocationEvent(12.5, 77.25);
		String visit = qv.createEvent("Visit", null, true);
		qv.closeEvent(visit, map("result", "ok"));
		assertTrue(dispatch());

		Map<String, JSONObject> sent = sentEvents();
		assertTrue(sent.containsKey("AppInstall") && sent.containsKey("AppLaunch"));
		// The price stays the number 12 in params, and the location set earlier is sent as
		// "1.5,2.5".
		assertEquals(12, sent.get("Purchase").getJSONObject("params").getInt("price"));
		assertEquals("1.5,2.5", sent.get("Purchase").getString("location"));
		JSONObject home = sent.get("pageViewNative");
		// pageFrom comes from the previous page view: "Launch" before any, then "Home" for the web
		// page view that follows it.
		assertEquals("Launch", home.getJSONObject("params").getString("pageFrom"));
		assertEquals("Home", home.getJSONObject("params").getString("pageTo"));
		assertEquals("Home", sent.get("pageViewWeb").getJSONObject("params").getString("pageFrom"));
		assertEquals("ok", sent.get("Visit").getJSONObject("params").getString("result"));
		assertTrue(sent.get("Visit").has("end"));
		// The attribution event is sent with an empty name, so sentEvents files it under the empty
		// key.
		assertEquals("mail", sent.get("").getJSONObject("params").getString("utm_source"));
		JSONObject location = sent.get("location");
		assertEquals(BKProperties.BKEventType.BK_EVENT_LOCATION.getValue(), location.getInt("type"));
		assertEquals(77.25, location.getJSONObject("params").getDouble("longitude"), 0);
		// The utm values also reach the user info on the server, prefixed with the attribution
		// source, e.g. "ads" + "_" + "utm_source".
		assertTrue(SdkStart.idleUntil(() -> userInfo().has("ads_utm_source"), SdkStart.TIMEOUT_MS));
	}

	@Test
	public void mistakenCallsRecordNothing() throws Exception {
		// A "$" in the name, a pageViewWeb without pageTo and an attribution without utm_source
		// are each refused with null.
		assertNull(qv.createEvent("bad$name", null, false));
		assertNull(qv.createEvent("pageViewWeb", map("title", "x"), false));
		HashMap<String, String> noSource = new HashMap<>();
		noSource.put("attributionSource", "ads");
		noSource.put("utm_medium", "email");
		noSource.put("utm_campaign", "spring");
		assertNull(qv.createAttributionEvent(noSource));
		String open = qv.createEvent("Open", null, true);
		// Neither a close with an empty id nor a close with a value that cannot become JSON makes
		// Open reach the server.
		qv.closeEvent("");
		qv.closeEvent(open, map("bad", sdk));
		assertTrue(dispatch());
		Map<String, JSONObject> sent = sentEvents();
		assertFalse(sent.containsKey("bad$name") || sent.containsKey("pageViewWeb") || sent.containsKey("")
				|| sent.containsKey("Open"));
	}

	@Test
	public void timedDispatchSendsWithoutDispatchNow() throws Exception {
		qv.setDispatchEventTime(2000);
		qv.createEvent("Tick", null, false);
		// Moving the main looper 2100ms passes the 2000ms dispatch time; the send itself is then
		// waited for with idleUntil.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(2100));
		assertTrue(SdkStart.idleUntil(() -> sentEvents().containsKey("Tick"), SdkStart.TIMEOUT_MS));
	}

	@Test
	public void goingToTheBackgroundSendsTheEvents() throws Exception {
		qv.createEvent("Away", null, false);
		// Pausing and then stopping the host activity puts the app in the background, which is
		// what sends Away.
		sdk.host.pause().stop();
		assertTrue(SdkStart.idleUntil(() -> sentEvents().containsKey("Away"), SdkStart.TIMEOUT_MS));
	}

	@Test
	public void failedDispatchReportsFalseAndKeepsTheEvents() throws Exception {
		qv.createEvent("Kept", null, false);
		String events = ApiEndPoints.eventsEndPoint;
		// The events endpoint points at an unreachable address, so this dispatch reports false;
		// after it is restored, the kept event goes out on the next dispatch.
		ApiEndPoints.eventsEndPoint = "http://127.0.0.1:1/events";
		assertFalse(dispatch());
		ApiEndPoints.eventsEndPoint = events;
		assertTrue(dispatch());
		assertTrue(sentEvents().containsKey("Kept"));
	}

	@Test
	public void terminateEndsTheSessionUntilTheNextStart() throws Exception {
		// After terminate, createEvent returns null until initialise runs again.
		qv.terminate(sdk.app);
		assertFalse(qv.isBkAuthenticated());
		assertNull(qv.createEvent("Late", null, false));
		assertEquals(SdkStart.SUCCESS, SdkStart.initialise(sdk.app, SdkStart.bundle(sdk.server, "A1", "O1")));
		assertTrue(qv.createEvent("Back", null, false).endsWith("$c"));
	}

	private boolean dispatch() {
		final Boolean[] result = new Boolean[1];
		// dispatchNow answers through a callback, so the lambda writes the result into an array
		// that is polled until it is set.
		qv.dispatchNow(sdk.app, false, success -> result[0] = success);
		SdkStart.idleUntil(() -> result[0] != null, SdkStart.TIMEOUT_MS);
		return result[0];
	}

	/** Every analytics event the server got, by name (a location event has none: "location"). */
	private Map<String, JSONObject> sentEvents() {
		Map<String, JSONObject> byName = new HashMap<>();
		try {
			for (JSONObject event : sdk.server.analyticsEvents()) {
				// Events without a name are keyed "location", and events with the same name
				// overwrite one another, so only the last of each is kept.
				byName.put(event.has("name") ? event.getString("name") : "location", event);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return byName;
	}

	private JSONObject userInfo() {
		try {
			JSONObject info = sdk.server.state().getJSONObject("userInfo");
			// Without an "A1|" entry an empty object is returned, so the idleUntil check stays
			// false instead of throwing.
			return info.has("A1|") ? info.getJSONObject("A1|") : new JSONObject();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static HashMap<String, Object> map(Object... pairs) {
		HashMap<String, Object> map = new HashMap<>();
		// Arguments are read as key, value pairs; an odd count throws on the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}
}

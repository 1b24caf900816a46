/*
 * Exercises the SDK's user-profile path end to end under Robolectric. Each test but the pre-init
 * one starts the SDK with SdkStart, and tearDown stops it. A test pushes a Bundle through
 * setUserInfoBundle and runs the looper until a callback or the server state changes, then reads
 * the profile back through getUserDetails and getUserId. The helpers build the bundle (user), wait
 * for the success flag (upload), and look up the server record under the app id, a bar and the
 * appuid (serverUser).
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;

import com.quadavan.callback.QuadaVanCallback;
import com.quadavan.database.DatabaseHelper;

import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.TestApp;
import com.quadavan.utils.PreferenceStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** User info: set, read back, disable, reset. The ids make a key long enough for the local cipher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CoreUserInfoTest {
	/**
	 * Passed with OWNER to SdkStart.start and SdkStart.bundle, and used as the prefix of every
	 * server user key, so u-42 is stored under this id followed by |u-42.
	 */
	private static final String APP = "core-user-app-01";
	private static final String OWNER = "core-user-owner-01";
	private SdkStart sdk;
	/**
	 * All tests drive this one instance; userInfoBeforeInitReportsFalse also calls it, after
	 * resetStatics and without any start.
	 */
	private final QuadaVan qv = QuadaVan.getBKInstance();

	@After
	public void tearDown() {
		// Null in userInfoBeforeInitReportsFalse, which never starts the SDK, so stop is skipped
		// there.
		if (sdk != null) {
			sdk.stop();
		}
	}

	@Test
	public void userInfoReachesTheServerAndReadsBackDecrypted() throws Exception {
		sdk = SdkStart.start("core/app.json", APP, OWNER);
		Bundle user = user("u-42", "Jane");
		user.putString("email", "jane@example.com");
		user.putString("phone", "+1 415 555 0100");
		HashMap<String, Object> others = new HashMap<>();
		others.put("plan", "gold");
		user.putSerializable("others", others);
		user.putInt("day", 3);
		user.putInt("month", 4);
		user.putInt("year", 1990);
		assertTrue(upload(user));
		// Waits for the key from the others map to show up at the top of the server record, which
		// shows the nested map was flattened; firstName is then stored as an object whose v field
		// holds the value.
		assertTrue(SdkStart.idleUntil(() -> serverUser("u-42").has("plan"), SdkStart.TIMEOUT_MS));
		assertEquals("Jane", serverUser("u-42").getJSONObject("firstName").getString("v"));

		// Local values come back as the plain inputs; others comes back as a map, and year is
		// compared through String.valueOf so a number or a string both pass.
		Map<String, Object> details = qv.getUserDetails(null);
		assertEquals("Jane", details.get("firstName"));
		assertEquals("jane@example.com", details.get("email"));
		assertEquals("+1 415 555 0100", details.get("phone"));
		assertEquals("gold", ((Map<?, ?>) details.get("others")).get("plan"));
		assertEquals("1990", String.valueOf(details.get("year")));
		assertEquals("u-42", qv.getUserId(sdk.app));
	}

	@Test
	public void aPersonalFieldThatCannotBeEncryptedIsNotStoredInPlainText() throws Exception {
		sdk = SdkStart.start("core/app.json"); // ids A1/O1: too short a key for the local cipher
		assertTrue(upload(user("u-5", "Jane")));
		// Reads the raw SQLite row; the assertion only shows the stored value differs from the
		// plain name, not what it holds.
		try (Cursor row = DatabaseHelper.getDatabase(sdk.app).rawQuery("SELECT fieldValue FROM UserInfo WHERE fieldKey = ?",
				new String[]{"firstName"})) {
			assertTrue(row.moveToFirst());
			assertNotEquals("Jane", row.getString(0));
		}
	}

	/** A stored location is uploaded without touching the profile: the app hears no profile upload. */
	@Test
	public void aLocationReachesTheServerWithoutAProfileReport() throws Exception {
		sdk = SdkStart.start("core/app.json", APP, OWNER);
		final List<Object> reports = new ArrayList<>();
		// A dynamic proxy implements the app callback so only onUserInfoUploaded needs handling;
		// every other callback method returns null.
		qv.setQuadavanCallback((QuadaVanCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{QuadaVanCallback.class}, (proxy, method, args) -> {
					if (method.getName().equals("onUserInfoUploaded")) {
						reports.add(args[0]);
					}
					return null;
				}));
		// The semicolon-separated location is written to PreferenceStore first, where
		// addLocationData picks it up.
		PreferenceStore.getInstance(sdk.app).putString("USER_Location", "18.5;73.8;Pune;MH;India");
		new UserInfoManager(sdk.app).addLocationData();
		// No appuid was set in this test, so the record is looked up under the empty appuid.
		assertTrue(SdkStart.idleUntil(() -> serverUser("").has("city"), SdkStart.TIMEOUT_MS));
		// Checked only once the city has reached the server.
		assertTrue(reports.isEmpty());
	}

	@Test
	public void invalidPhoneIsRefused() throws Exception {
		sdk = SdkStart.start("core/app.json", APP, OWNER);
		Bundle user = user("u-43", "Kim");
		user.putString("phone", "call me");
		assertTrue(upload(user));
		// Waiting for firstName shows the upload was processed, so the missing phone below is not
		// just a late upload.
		assertTrue(SdkStart.idleUntil(() -> serverUser("u-43").has("firstName"), SdkStart.TIMEOUT_MS));
		assertFalse(serverUser("u-43").has("phone"));
		// The refused phone is also kept out of the local details.
		assertFalse(qv.getUserDetails(null).containsKey("phone"));
	}

	@Test
	public void userInfoBeforeInitReportsFalse() throws Exception {
		// Clears the SDK's static state so the call below runs as if init had never happened.
		SdkStart.resetStatics();
		final Boolean[] result = new Boolean[1];
		qv.setUserInfoBundle(user("u-1", "Lee"), success -> result[0] = success);
		// result[0] is read without idling, so the refusal must be reported at once; if it were
		// never set, assertFalse would unbox null and throw.
		assertFalse(result[0]);
		assertTrue(qv.getUserDetails(null).isEmpty());
	}

	@Test
	public void disableUserReachesTheServerAndClearsTheUser() throws Exception {
		sdk = SdkStart.start("core/app.json", APP, OWNER);
		assertTrue(upload(user("u-7", "Max")));
		// Lets the upload's queued work finish before the disable starts.
		SdkStart.idle();
		final Boolean[] done = new Boolean[1];
		qv.disableUser(sdk.app, success -> done[0] = success);
		assertTrue(SdkStart.idleUntil(() -> done[0] != null, SdkStart.TIMEOUT_MS));
		assertTrue(done[0]);
		// The server marks the user disabled with appuidState 0 under its app|appuid key.
		assertEquals(0, sdk.server.state().getJSONObject("userState").getJSONObject(APP + "|u-7").getInt("appuidState"));
		// The local profile is cleared later on the looper, so the test polls for it; the id then
		// reads as the empty string.
		assertTrue(SdkStart.idleUntil(() -> !qv.getUserDetails(null).containsKey("firstName"), SdkStart.TIMEOUT_MS));
		assertEquals("", qv.getUserId(sdk.app));
		// When the user comes back, the next auth reports the state the server recorded (appuidState 0):
		// success is reported, then the user is cleared again.
		// The id is read before the looper runs: the auth that the new appuid starts may clear it first.
		final Boolean[] back = new Boolean[1];
		qv.setUserInfoBundle(user("u-7", "Max"), success -> back[0] = success);
		assertEquals("u-7", qv.getUserId(sdk.app));
		assertTrue(SdkStart.idleUntil(() -> back[0] != null, SdkStart.TIMEOUT_MS));
		assertTrue(back[0]);
		assertEquals(SdkStart.SUCCESS, SdkStart.initialise(sdk.app, SdkStart.bundle(sdk.server, APP, OWNER)));
		assertTrue(SdkStart.idleUntil(() -> qv.getUserId(sdk.app).isEmpty(), SdkStart.TIMEOUT_MS));
	}

	@Test
	public void resetDeletesTheDataAndTheSdkStartsAgain() throws Exception {
		sdk = SdkStart.start("core/app.json", APP, OWNER);
		assertTrue(upload(user("u-9", "Ada")));
		SdkStart.idle();
		// Deletes the QuadaVan database file and the stored id; the SDK must be initialised again
		// before further calls.
		qv.resetQuadaVanData(sdk.app);
		assertFalse(sdk.app.getDatabasePath("QuadaVan").exists());
		assertEquals("", qv.getUserId(sdk.app));
		// Re-initialising with the same server and ids gives SUCCESS and an empty profile, so
		// nothing outlived the reset.
		assertEquals(SdkStart.SUCCESS, SdkStart.initialise(sdk.app, SdkStart.bundle(sdk.server, APP, OWNER)));
		assertFalse(qv.getUserDetails(null).containsKey("firstName"));
		// The same appuid can be uploaded again after the reset, and the new name is read back.
		assertTrue(upload(user("u-9", "Bea")));
		assertEquals("Bea", qv.getUserDetails(null).get("firstName"));
	}

	/**
	 * Runs the main looper until the callback fires or TIMEOUT_MS passes; if it never fires,
	 * result[0] stays null and unboxing it for the boolean return throws NullPointerException
	 * instead of returning false.
	 */
	private boolean upload(Bundle user) {
		final Boolean[] result = new Boolean[1];
		qv.setUserInfoBundle(user, success -> result[0] = success);
		SdkStart.idleUntil(() -> result[0] != null, SdkStart.TIMEOUT_MS);
		return result[0];
	}

	/**
	 * Returns an empty object while the server holds no record, so has() checks can poll inside
	 * idleUntil without throwing; JSON errors are rethrown as AssertionError, so callers need no
	 * throws clause.
	 */
	private JSONObject serverUser(String appUid) {
		try {
			JSONObject info = sdk.server.state().getJSONObject("userInfo");
			return info.has(APP + "|" + appUid) ? info.getJSONObject(APP + "|" + appUid) : new JSONObject();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Builds the minimal bundle each upload here needs, appuid and firstName; tests add the other
	 * fields themselves.
	 */
	private static Bundle user(String appUid, String firstName) {
		Bundle user = new Bundle();
		user.putString("appuid", appUid);
		user.putString("firstName", firstName);
		return user;
	}
}

/*
 * Robolectric tests of the SDK start. SdkStart and StubServer bring up a server from a JSON data
 * file, then initialise QuadaVan with a bundle or a config. Each test checks the auth result
 * string, the authenticated flag and which server paths received requests. Tests that build their
 * own server call SdkStart.resetStatics first, so state from an earlier start does not carry over.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.quadavan.callback.BKAuthCallback;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.StubServer;
import com.quadavan.testsupport.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The start: initialise and authenticate against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class CoreStartTest {
	/**
	 * Stays null in tests that start their own StubServer, hence the null check in tearDown.
	 */
	private SdkStart sdk;

	@After
	public void tearDown() {
		if (sdk != null) {
			sdk.stop();
		}
	}

	@Test
	public void activeAppAuthenticatesAndRunsTheStartRequests() throws Exception {
		sdk = SdkStart.start("core/app.json");
		assertEquals(SdkStart.SUCCESS, sdk.authResult);
		assertTrue(QuadaVan.getBKInstance().isBkAuthenticated());
		// Exactly one auth request is required, while the inbox and push status requests only need
		// to appear at least once.
		assertEquals(1, sdk.requests("/api/v1/auth"));
		assertTrue(sdk.requests("/api/v1/inbox") >= 1);
		assertTrue(sdk.requests("/api/v1/push/status") >= 1);
		// The bundle's owner id reaches the inbox request as the X-Owner-Id header.
		assertEquals("O1", sdk.server.received("/api/v1/inbox").getJSONObject(0).getJSONObject("headers").getString("X-Owner-Id"));
	}

	@Test
	public void inactiveAndUnknownAppsReportAccountInactive() throws Exception {
		// An app the data marks inactive and an app/owner pair the server does not know both give
		// the same "Account is inactive" error.
		sdk = SdkStart.start("core/app.json", "A2", "O2");
		assertEquals("Account is inactive", sdk.authResult);
		assertFalse(QuadaVan.getBKInstance().isBkAuthenticated());
		assertEquals("Account is inactive", SdkStart.initialise(sdk.app, SdkStart.bundle(sdk.server, "A1", "wrong-owner")));
	}

	@Test
	public void missingBundleOrIdsAreRefused() throws Exception {
		SdkStart.resetStatics();
		Context app = RuntimeEnvironment.getApplication();
		// A null bundle is refused as invalid parameters, while an owner id of a single space gets
		// the authenticate error.
		assertEquals("Invalid parameters", SdkStart.initialise(app, null));
		Bundle noOwner = new Bundle();
		noOwner.putString("bkApplicationID", "A1");
		noOwner.putString("bkApplicationOwnerID", " ");
		assertEquals("Unable to authenticate BK for the given AppId/OwnerID.", SdkStart.initialise(app, noOwner));
		assertFalse(QuadaVan.getBKInstance().isBkAuthenticated());
	}

	@Test
	public void configStartUsesTheAssetsAndNeedsAnAppId() throws Exception {
		SdkStart.resetStatics();
		Context app = RuntimeEnvironment.getApplication();
		try (StubServer server = StubServer.start("core/app.json")) {
			final String[] result = new String[1];
			BKAuthCallback callback = new BKAuthCallback() {
				@Override
				public void onAuthenticationSuccess() {
					result[0] = SdkStart.SUCCESS;
				}

				@Override
				public void onAuthenticationError(String error) {
					result[0] = error;
				}
			};
			try {
				// A config without appId throws from initialiseQuadaVan before any callback, so
				// result stays null.
				QuadaVan.initialiseQuadaVan(SdkStart.withConfig(app, "{\"ownerId\":\"O1\"}"), callback);
				fail("a config without appId must throw");
			} catch (Exception expected) {
				assertNull(result[0]);
			}
			// The config's endPoints send both the api and the events requests to this server.
			QuadaVan.initialiseQuadaVan(SdkStart.withConfig(app, "{\"appId\":\"A1\",\"ownerId\":\"O1\",\"endPoints\":{\"api\":\""
					+ server.apiEndPoint() + "\",\"events\":\"" + server.eventsEndPoint() + "\"}}"), callback);
			assertTrue(SdkStart.idleUntil(() -> result[0] != null, SdkStart.TIMEOUT_MS));
			assertEquals(SdkStart.SUCCESS, result[0]);
		}
	}

	@Test
	public void offlineStartSucceedsOnlyForAnAppLastSeenActive() throws Exception {
		sdk = SdkStart.start("core/app.json");
		ConnectivityManager connectivity = sdk.app.getSystemService(ConnectivityManager.class);
		// With no active network, A1 still starts because its last auth was active, while A3 has
		// no earlier start here and gets "Account is inactive".
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(SdkStart.SUCCESS, SdkStart.initialise(sdk.app, SdkStart.bundle(sdk.server, "A1", "O1")));
		assertEquals("Account is inactive", SdkStart.initialise(sdk.app, SdkStart.bundle(sdk.server, "A3", "O3")));
	}

	@Test
	public void anUncaughtExceptionIsRecordedAndHandedOn() throws Exception {
		final Throwable[] handedOn = new Throwable[1];
		// Installed before the start, this handler is the one the SDK's handler must pass the
		// error on to; after the start, the default handler is the SDK's.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn[0] = error);
		try {
			sdk = SdkStart.start("core/app.json");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
			assertEquals("boom", handedOn[0].getMessage());
			QuadaVan.getBKInstance().dispatchNow(sdk.app, false, null);
			// The recorded crash should show up in the server's events once it is dispatched.
			assertTrue(SdkStart.idleUntil(() -> serverEvents().contains("IllegalStateException"), SdkStart.TIMEOUT_MS));
		} finally {
			// Reset so later tests do not run with this handler.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}

	@Test
	public void dataOptOutFromTheServerBlocksEvents() throws Exception {
		// A3 authenticates, but the server opts it out of data, so createEvent returns null.
		sdk = SdkStart.start("core/app.json", "A3", "O3");
		assertEquals(SdkStart.SUCCESS, sdk.authResult);
		assertNull(QuadaVan.getBKInstance().createEvent("Purchase", null, false));
	}

	@Test
	public void authReplyMovesTheApiAndUserIdStateZeroClearsTheUserSilently() throws Exception {
		SdkStart.resetStatics();
		Context app = RuntimeEnvironment.getApplication();
		try (StubServer moved = StubServer.start("core/app.json")) {
			File data = File.createTempFile("moving", ".json");
			data.deleteOnExit();
			// The first server's data gives A1 the moved server's endpoints.
			Files.write(data.toPath(), ("{\"apps\":[{\"appId\":\"A1\",\"ownerId\":\"O1\",\"endPoints\":{\"api\":\""
					+ moved.apiEndPoint() + "\",\"events\":\"" + moved.eventsEndPoint() + "\"}}]}").getBytes(StandardCharsets.UTF_8));
			try (StubServer first = StubServer.start(data)) {
				// The first server's reply names a new api: the SDK re-authenticates there and works there.
				assertEquals(SdkStart.SUCCESS, SdkStart.initialise(app, SdkStart.bundle(first, "A1", "O1")));
				SdkStart.idle();
				assertEquals(1, moved.received("/api/v1/auth").length());
				int inboxFetches = moved.received("/api/v1/inbox").length();
				assertTrue(inboxFetches >= 1);
				assertEquals(0, first.received("/api/v1/inbox").length());

				// The next start goes to the saved api, whose reply has userIdState 0 for this user:
				// the user is cleared at once, with no callback and no fetches.
				Bundle user = new Bundle();
				user.putString("appuid", "u-gone");
				// A user id is set so the userIdState 0 reply has a user to clear.
				QuadaVan.getBKInstance().setUserInfoBundle(user, null);
				assertEquals("u-gone", QuadaVan.getBKInstance().getUserId(app));
				final String[] result = new String[1];
				QuadaVan.initialiseQuadaVan(app, SdkStart.bundle(first, "A1", "O1"), new BKAuthCallback() {
					@Override
					public void onAuthenticationSuccess() {
						result[0] = SdkStart.SUCCESS;
					}

					@Override
					public void onAuthenticationError(String error) {
						result[0] = error;
					}
				});
				assertTrue(SdkStart.idleUntil(() -> QuadaVan.getBKInstance().getUserId(app).isEmpty(), SdkStart.TIMEOUT_MS));
				SdkStart.idle();
				assertNull(result[0]);
				// The first server still has one auth request and the moved server no new inbox
				// fetches: the second start went only to the saved api.
				assertEquals(1, first.received("/api/v1/auth").length());
				assertEquals(inboxFetches, moved.received("/api/v1/inbox").length());
			}
		}
	}

	/** An auth reply that is not JSON gets one retry at the default api, then the start fails. */
	@Test
	public void anAuthReplyThatIsNotJsonFailsAfterOneRetry() throws Exception {
		SdkStart.resetStatics();
		File dir = Files.createTempDirectory("garbled").toFile();
		File reply = new File(dir, "files/v1/auth");
		reply.getParentFile().mkdirs();
		Files.write(reply.toPath(), "<html>busy</html>".getBytes(StandardCharsets.UTF_8));
		File data = new File(dir, "data.json");
		Files.write(data.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
		try (StubServer server = StubServer.start(data)) {
			// Both the bundle's api and the default one answer the auth with that file.
			System.setProperty("quadavan.api", server.baseUrl() + "/files");
			Bundle bundle = SdkStart.bundle(server, "A1", "O1");
			bundle.putString("api", server.baseUrl() + "/files");
			assertEquals("Invalid auth response", SdkStart.initialise(RuntimeEnvironment.getApplication(), bundle));
			// Two auth requests: the first try and the one retry, both at this same path.
			assertEquals(2, server.received("/files/v1/auth").length());
		}
	}

	private String serverEvents() {
		try {
			// Returned as text, so a class name can be found in it with contains.
			return sdk.server.state().getJSONArray("events").toString();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}

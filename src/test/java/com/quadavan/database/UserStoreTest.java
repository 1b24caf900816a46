package com.quadavan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.quadavan.QuadaVan;
import com.quadavan.database.operations.DatabaseOperations;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** The user store as the app reaches it: setUserInfoBundle writes, getUserDetails reads back at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UserStoreTest {
	private SdkStart sdk;

	@Before
	public void setUp() throws Exception {
		sdk = SdkStart.start("database/data.json", "A1-database-test", "O1-database-test");
		assertEquals(SdkStart.SUCCESS, sdk.authResult);
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void getUserDetailsReturnsWhatSetUserInfoBundleStored() {
		store(30, "Ada");
		Map<String, Object> details = QuadaVan.getBKInstance().getUserDetails(null);
		assertEquals("30", String.valueOf(details.get("age")));
		assertEquals("Ada", details.get("firstName"));
	}

	@Test
	public void afterResetTheStoreStartsOnAFreshFile() {
		store(30, "Ada");
		QuadaVan.getBKInstance().resetQuadaVanData(sdk.app);
		assertFalse(QuadaVan.getBKInstance().getUserDetails(null).containsKey("age"));
		store(41, "Grace");
		assertEquals("41", String.valueOf(QuadaVan.getBKInstance().getUserDetails(null).get("age")));
	}

	@Test
	public void aFailingReadStillAnswersSoGetUserDetailsReturns() {
		new DatabaseOperations(sdk.app).dropTable("UserInfo", 0, null);
		assertFalse(QuadaVan.getBKInstance().getUserDetails(null).containsKey("age"));
	}

	private void store(int age, String firstName) {
		Bundle bundle = new Bundle();
		bundle.putInt("age", age);
		bundle.putString("firstName", firstName);
		AtomicBoolean stored = new AtomicBoolean();
		QuadaVan.getBKInstance().setUserInfoBundle(bundle, stored::set);
		assertTrue(SdkStart.idleUntil(stored::get, SdkStart.TIMEOUT_MS));
	}
}

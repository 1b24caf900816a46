package com.quadavan.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

/**
 * The store's error path as a blocking caller meets it: getUserDetails waits for its read, so a
 * failing read must still answer (with an error status) or the app hangs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class UserStoreTest {
	private SdkStart sdk;

	@Before
	public void setUp() throws Exception {
		sdk = SdkStart.start("core/app.json");
		assertEquals(SdkStart.SUCCESS, sdk.authResult);
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void aFailingReadStillAnswersSoGetUserDetailsReturns() {
		new DatabaseOperations(sdk.app).dropTable("UserInfo", 0, null);
		assertFalse(QuadaVan.getBKInstance().getUserDetails(null).containsKey("firstName"));
	}
}

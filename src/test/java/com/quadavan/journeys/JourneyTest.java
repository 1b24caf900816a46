package com.quadavan.journeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quadavan.QuadaVan;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BKCampaignActivity;
import com.quadavan.activitymanager.InAppStatusUpdater;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashMap;

/**
 * A journey's steps are shown in turn for their event: its current step comes before another
 * campaign with the same tag, and a step waiting for an event shows once that event happened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class JourneyTest {

	private SdkStart sdk;

	@Before
	public void setUp() throws Exception {
		sdk = SdkStart.start("rules/journey.json");
		assertEquals(SdkStart.SUCCESS, sdk.authResult);
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void stepsShowInTurnAndAWaitingStepAfterItsEvent() {
		assertEquals("step1", showAndTake());
		assertEquals("plain", showAndTake());
		QuadaVan.getBKInstance().createEvent("purchase", new HashMap<String, Object>(), false);
		assertEquals("step2", showAndTake());
	}

	/** Requests the "home" campaign, closes its screen after marking it taken; returns its activity id. */
	private String showAndTake() {
		QuadaVan.getBKInstance().getActivity(sdk.activity, BKActivityTypes.ACTIVITY_ANY, "home");
		Intent intent = shadowOf(sdk.app).getNextStartedActivity();
		assertNotNull(intent);
		ActivityController<BKCampaignActivity> screen = Robolectric.buildActivity(BKCampaignActivity.class, intent).setup();
		String id = screen.get().getActivityDelegate().getActivityId();
		new InAppStatusUpdater(sdk.app).updateStatus(id, screen.get().getActivityDelegate().getCampaignId(), false);
		screen.pause().stop().destroy();
		return id;
	}
}

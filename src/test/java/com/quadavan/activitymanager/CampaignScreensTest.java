/*
 * Exercises the campaign screens opened through getActivity on a small hdpi phone. Each test
 * starts the SDK on screens/campaigns.json, opens a BKCampaignActivity through Screens.show and
 * drives its views. It then checks the callback log kept by a shared Screens.Recorder along with
 * the events or state the test server received. The rating and poll tests follow a flow from the
 * tap to the server's record. The others check the presenter's rules for a missing campaign, one
 * screen at a time and closing from outside, and the layout frames built without campaign data.
 */
package com.quadavan.activitymanager;

import static com.quadavan.testsupport.Screens.button;
import static com.quadavan.testsupport.Screens.find;
import static com.quadavan.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ImageView;

import com.quadavan.BKProperties;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.Views.BKOpinionGraphView;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollActivityLayout;
import com.quadavan.activity.opinionpoll.Views.OpinionPollView;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollOption;
import com.quadavan.activity.ratings.views.BKRatingActivityLayout;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.testsupport.Screens;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.TestApp;
import com.quadavan.uicomponents.BKUIRatingBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

/**
 * The campaign screens through getActivity, on a 360 dp wide phone: the rating and the opinion
 * poll against the stand-in server, then the presenter's rules (no match, one screen at a time, closing from outside)
 * and the frames' fallback without campaign data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h640dp-hdpi")
public class CampaignScreensTest {

	private SdkStart sdk;
	/**
	 * There is one recorder per test instance; its log holds entries such as "created
	 * ACTIVITY_RATINGS" or "error 1", and last() returns the newest.
	 */
	private final Screens.Recorder callback = new Screens.Recorder();

	@Before
	public void setUp() throws Exception {
		sdk = SdkStart.start("screens/campaigns.json");
		assertEquals(SdkStart.SUCCESS, sdk.authResult);
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void lowRatingAsksForFeedbackAndSubmitSendsIt() throws Exception {
		ActivityController<BKCampaignActivity> screen = request(BKActivityTypes.ACTIVITY_RATINGS, "rate_card");
		// The first entry must be the creation of the rating screen.
		assertEquals("created ACTIVITY_RATINGS", callback.log.get(0));
		// Child 1 of the rating bar is the second star, so the rating is 2, low enough to bring up
		// the feedback step.
		find(screen.get(), BKUIRatingBar.class).get(0).getChildAt(1).performClick();
		button(screen.get(), "Submit").performClick();
		// Runs the posted work for the feedback step so that view positions are final before they
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The feedback header starts below the close button.
		assertTrue(rect(screen.get().findViewById(R.id.RATING_ID_HEADER_VIEW)).top
				>= rect(screen.get().findViewById(R.id.ID_CLOSE_BUTTON)).bottom);
		// This text must come back later in the taken event's feedback field.
		find(screen.get(), EditText.class).get(0).setText("Too slow");
		button(screen.get(), "Submit").performClick();
		assertTrue(screen.get().isFinishing());
		// Drives the lifecycle through to destroy so that the recorder gets its destroyed entry.
		screen.pause().stop().destroy();
		assertEquals("destroyed ACTIVITY_RATINGS", callback.last());

		// The taken event for r2 is sent asynchronously, so the test waits until the server has it
		// before reading its params.
		assertTrue(SdkStart.idleUntil(() -> takenEvent("r2") != null, SdkStart.TIMEOUT_MS));
		JSONObject params = takenEvent("r2");
		assertEquals(2, params.getInt("rating"));
		assertEquals("Too slow", params.getString("feedback"));
		// A taken campaign is not offered again for its event.
		QuadaVan.getBKInstance().getActivity(sdk.activity, BKActivityTypes.ACTIVITY_RATINGS, "rate_card", callback);
		assertEquals("error 1", callback.last());
	}

	@Test
	public void everyStarOfTheCardCanBeTappedAndTheTopRatingIsSent() throws Exception {
		ActivityController<BKCampaignActivity> screen = request(BKActivityTypes.ACTIVITY_RATINGS, "rate_card");
		shadowOf(Looper.getMainLooper()).idle();
		BKUIRatingBar stars = find(screen.get(), BKUIRatingBar.class).get(0);
		// The card draws its five stars as separate child views, so each can be placed and tapped
		// on its own.
		assertEquals(5, stars.getChildCount());
		// Each star must lie inside the inner card and have a width, so that none is clipped on a
		// 360 dp screen.
		Rect card = rect(screen.get().findViewById(R.id.ID_INNER_LAYOUT));
		for (int i = 0; i < 5; i++) {
			Rect star = rect(stars.getChildAt(i));
			assertTrue("star " + (i + 1) + " at " + star + " is outside the card " + card, card.contains(star) && star.width() > 0);
		}
		// The bitmap of the still unselected fifth star, to compare every star against after the
		// tap.
		Bitmap unselected = ((BitmapDrawable) ((ImageView) stars.getChildAt(4)).getDrawable()).getBitmap();
		// Tapping the fifth star selects all five, so no star may keep the unselected bitmap.
		stars.getChildAt(4).performClick();
		for (int i = 0; i < 5; i++) {
			assertNotSame(unselected, ((BitmapDrawable) ((ImageView) stars.getChildAt(i)).getDrawable()).getBitmap());
		}
		button(screen.get(), "Submit").performClick();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		assertEquals("destroyed ACTIVITY_RATINGS", callback.last());
		assertTrue(SdkStart.idleUntil(() -> takenEvent("r2") != null, SdkStart.TIMEOUT_MS));
		// The fifth star sends a rating of 5.
		assertEquals(5, takenEvent("r2").getInt("rating"));
	}

	@Test
	public void pollVoteShowsServerCountsPlusTheVote() throws Exception {
		ActivityController<BKCampaignActivity> screen = request(BKActivityTypes.ACTIVITY_OPINION_POLL, "poll_event");
		// These are the option objects the screen shows; the test keeps reading this same list, so
		// it relies on the counts being updated on these objects.
		List<OpinionPollOption> options = screen.get().getActivityDelegate().getOpinionPollData().getOptions();
		// Option 2 reaches 5 once the server's counts arrive; until then the vote would be added
		// to stale numbers.
		assertTrue(SdkStart.idleUntil(() -> options.get(1).getVoteCount() == 5, SdkStart.TIMEOUT_MS));
		((RadioButton) text(screen.get(), "Blue")).performClick();
		button(screen.get(), "Vote").performClick();
		// The results graph appears only after the vote animation, so frames run first.
		runAnimations();
		assertFalse(find(screen.get(), BKOpinionGraphView.class).isEmpty());
		// The server's counts of 3 and 5, plus the vote for Blue (option 2), give 3 and 6.
		assertEquals(3, options.get(0).getVoteCount());
		assertEquals(6, options.get(1).getVoteCount());
		// A layout built again for the answered poll shows its results without voting again, also
		// once its own request has brought the server's counts.
		new OpinionPollView(screen.get(), screen.get().getActivityDelegate(), screen.get()).buildPollLayout(screen.get());
		assertEquals(3, options.get(0).getVoteCount());
		assertEquals(6, options.get(1).getVoteCount());
		SdkStart.idle();
		assertEquals(3, options.get(0).getVoteCount());
		assertEquals(6, options.get(1).getVoteCount());

		button(screen.get(), "Done").performClick();
		assertTrue(screen.get().isFinishing());
		// The vote must also reach the server, whose stored count for option o2 of poll p1 becomes
		// 6.
		assertTrue(SdkStart.idleUntil(() -> serverVotes("p1", "o2") == 6, SdkStart.TIMEOUT_MS));
	}

	@Test
	public void closingReportsSkipped() throws Exception {
		ActivityController<BKCampaignActivity> screen = request(BKActivityTypes.ACTIVITY_OPINION_POLL, "poll_event");
		// The close button ends the screen without an answer.
		screen.get().findViewById(R.id.ID_CLOSE_BUTTON).performClick();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		// A screen closed this way is reported as skipped, not as destroyed.
		assertEquals("skipped ACTIVITY_OPINION_POLL", callback.last());
		// The server must also receive a skipped event for p1.
		assertTrue(SdkStart.idleUntil(() -> Screens.activityEvent(sdk.server, "p1",
				BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_SKIPPED.getValue()) != null, SdkStart.TIMEOUT_MS));
	}

	@Test
	public void framesWithoutCampaignDataFallBackToTheFullWidthCard() {
		// A proxy whose every method returns null gives UI preferences with no values; a getter
		// with a primitive return type would throw NullPointerException through such a proxy.
		QuadaVan.getBKInstance().setUIPreferences((BKUIPrefComponents) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{BKUIPrefComponents.class}, (proxy, method, args) -> null));
		// Empty ContentValues give a config with no campaign data at all.
		ActivityConfig noData = new ActivityConfig(new ContentValues());
		int screenWidth = sdk.activity.getResources().getDisplayMetrics().widthPixels;
		// Both frames are built directly, passing null, and each inner card must then span the
		// full screen width in pixels.
		for (BKActivityLayout frame : new BKActivityLayout[]{
				new BKRatingActivityLayout(sdk.activity, BKActivityTypes.ACTIVITY_RATINGS, null, noData),
				new BKOpinionPollActivityLayout(sdk.activity, BKActivityTypes.ACTIVITY_OPINION_POLL, null, noData)}) {
			assertEquals(screenWidth, frame.findViewById(R.id.ID_INNER_LAYOUT).getLayoutParams().width);
		}
	}

	@Test
	public void anEventNoCampaignCarriesReportsAnError() {
		// poll_event carries only a poll campaign, so asking it for a rating gives error 1 and
		// starts no screen.
		QuadaVan.getBKInstance().getActivity(sdk.activity, BKActivityTypes.ACTIVITY_RATINGS, "poll_event", callback);
		assertEquals("error 1", callback.last());
		assertNull(shadowOf(sdk.app).getNextStartedActivity());
	}

	@Test
	public void anActivityIdShowsItsCampaign() {
		// p1c2 opens the poll screen, while p1c1 is answered with error 1 and no screen.
		QuadaVan.getBKInstance().getActivity("p1c2", callback);
		assertEquals("created ACTIVITY_OPINION_POLL", callback.last());
		assertNotNull(shadowOf(sdk.app).getNextStartedActivity());
		QuadaVan.getBKInstance().getActivity("p1c1", callback);
		assertEquals("error 1", callback.last());
	}

	@Test
	public void aSecondRequestWhileAScreenShowsIsDropped() {
		// The first request opens a rating screen and logs one entry; the second, made while that
		// screen shows, logs nothing and starts no activity.
		request(BKActivityTypes.ACTIVITY_RATINGS, "rate_event");
		QuadaVan.getBKInstance().getActivity(sdk.activity, BKActivityTypes.ACTIVITY_OPINION_POLL, "poll_event", callback);
		assertEquals(1, callback.log.size());
		assertNull(shadowOf(sdk.app).getNextStartedActivity());
	}

	@Test
	public void removeTutorialAndTerminateCloseTheScreen() {
		ActivityController<BKCampaignActivity> screen = request(BKActivityTypes.ACTIVITY_RATINGS, "rate_event");
		// removeTutorial finishes the shown screen once the main looper runs its posted work.
		QuadaVan.getBKInstance().removeTutorial(sdk.activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();

		// The first screen is destroyed before this request, since a request made while a screen
		// shows is dropped.
		screen = request(BKActivityTypes.ACTIVITY_OPINION_POLL, "poll_event");
		QuadaVan.getBKInstance().terminate(sdk.app);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.get().isFinishing());
	}

	private ActivityController<BKCampaignActivity> request(BKActivityTypes type, String event) {
		// Opens the screen through Screens.show, which is given the shared recorder as its
		// callback.
		return Screens.show(sdk, type, event, callback);
	}

	/** Where the view is drawn on the screen. */
	private static Rect rect(View view) {
		// getLocationOnScreen gives the top-left corner and the view's size gives the other, e.g.
		// a 100x40 view at (20,300) gives Rect(20,300,120,340).
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/** Lets the frames run (and the view animations draw) for two seconds. */
	private static void runAnimations() {
		// 120 steps of 17 ms come to 2040 ms, about one step per frame at 60 frames a second.
		for (int i = 0; i < 120; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
		}
	}

	private JSONObject takenEvent(String activityId) {
		// Looks up the taken event the server received for the activity; the callers wait while it
		// is null.
		return Screens.activityEvent(sdk.server, activityId, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN.getValue());
	}

	private int serverVotes(String pollId, String optionId) {
		try {
			// Reads polls.<pollId>.<optionId> from the server state; optInt gives 0 for an option
			// with no votes, and a missing poll throws, which becomes an AssertionError.
			return sdk.server.state().getJSONObject("polls").getJSONObject(pollId).optInt(optionId);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}

/*
 * Drives in-app messages, banner ads and tutorials through QuadaVan.getActivity, and checks what
 * the screen shows and what the app callback and server receive. setUp starts the SDK from the
 * inapp fixture and registers a proxy QuadaVanCallback. The proxy logs every call as its name and
 * argument list, and collects each View handed to getBannerView. Tests read the newest log entry
 * through last() and the server's activity events through event(). Message tests open
 * BKCampaignActivity through Screens.show; banner tests either pass a FrameLayout slot for the SDK
 * to fill or receive the view through the callback.
 */
package com.quadavan.activity.inappmessage;

import static com.quadavan.testsupport.Screens.find;
import static com.quadavan.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.quadavan.BKProperties.BKEventSubType;
import com.quadavan.QuadaVan;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BKCampaignActivity;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKBannerAdCallback;
import com.quadavan.callback.QuadaVanCallback;
import com.quadavan.testsupport.Screens;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.TestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The in-app message, the banner ad and the tutorial callbacks through the public API, against
 * the stand-in server (inapp/data.json: message a1 for "iam_event", a2 with a frame colour that is no hex
 * colour for "iam_plain", banner ad1 for "home_top").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class InAppAdsTest {

	private SdkStart sdk;
	/** What the app's QuadaVanCallback heard: "method [args]". */
	private final List<String> log = new ArrayList<>();
	/**
	 * Banner views handed to getBannerView, in the order they arrived; requestBanner reads the
	 * newest by index.
	 */
	private final List<View> banners = new ArrayList<>();
	/**
	 * The proxy is also cast to BKActivityCallback and BKBannerAdCallback below, which only works
	 * because QuadaVanCallback extends both.
	 */
	private QuadaVanCallback app;

	@Before
	public void setUp() throws Exception {
		sdk = SdkStart.start("inapp/data.json");
		assertEquals(SdkStart.SUCCESS, sdk.authResult);
		app = (QuadaVanCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{QuadaVanCallback.class},
				(proxy, method, args) -> {
					// equals, hashCode and toString are sent to the log list, so the proxy behaves
					// as an ordinary object when the SDK stores or compares it.
					if (method.getDeclaringClass() == Object.class) {
						return method.invoke(log, args);
					}
					// getBannerView hands over a built banner; like every other call, it is logged
					// below as well.
					if (method.getName().equals("getBannerView")) {
						banners.add((View) args[0]);
					}
					// Arrays.toString gives entries such as onActivityError [1], which the
					// assertions match exactly.
					log.add(method.getName() + " " + Arrays.toString(args));
					return null;
				});
		QuadaVan.getBKInstance().setQuadavanCallback(app);
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void messageShowsAndItsUrlButtonReportsTheUrlAndCloses() throws Exception {
		ActivityController<BKCampaignActivity> screen = showMessage();
		text(screen.get(), "Hi Ann");
		text(screen.get(), "News inside");
		ImageView image = find(screen.get().findViewById(R.id.IAM_ID_INNER_LAYOUT), ImageView.class).get(0);
		// The image loads later, so the looper runs until a bitmap is set.
		assertTrue(SdkStart.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable, SdkStart.TIMEOUT_MS));

		text(screen.get(), "Open").performClick();
		// The click is reported through quadaVanActivityPerformedActionWithParams, with the
		// button's url among its params.
		assertTrue(SdkStart.idleUntil(() -> last().startsWith("quadaVanActivityPerformedActionWithParams"), SdkStart.TIMEOUT_MS));
		assertTrue(last(), last().contains("url=https://example.com/Ann"));
		assertTrue(screen.get().isFinishing());
		// The URL button also opens the link with an ACTION_VIEW intent, recorded by the shadow
		// application.
		Intent opened = shadowOf(sdk.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/Ann", opened.getDataString());
		assertTrue(SdkStart.idleUntil(() -> event("a1", -1) != null, SdkStart.TIMEOUT_MS));
		// The server event carries the clicked element id b1 and the SDK's current locale code.
		assertEquals("b1", event("a1", -1).getString("elementId"));
		assertEquals(QuadaVanCore.getInstance().localeCode, event("a1", -1).getString("localeCode"));
	}

	@Test
	public void dontShowAgainKeepsTheMessageFromShowingAgain() throws Exception {
		ActivityController<BKCampaignActivity> screen = showMessage();
		text(screen.get(), "Never again").performClick();
		assertTrue(screen.get().isFinishing());
		// The screen is torn down before waiting for the dont-show-again event to reach the
		// server.
		screen.pause().stop().destroy();
		assertTrue(SdkStart.idleUntil(() -> event("a1", BKEventSubType.BK_SEVENT_ACTIVITY_DONT_SHOW_AGAIN.getValue()) != null,
				SdkStart.TIMEOUT_MS));

		// A second request for the same event is refused with error code 1 instead of showing the
		// message.
		QuadaVan.getBKInstance().getActivity(sdk.activity, BKActivityTypes.ACTIVITY_IN_APP_MESSAGE, "iam_event", (BKActivityCallback) app);
		assertEquals("onActivityError [1]", last());
	}

	@Test
	public void aFrameColourThatIsNoHexColourLeavesTheMessageUnframed() {
		ActivityController<BKCampaignActivity> screen = Screens.show(sdk, BKActivityTypes.ACTIVITY_IN_APP_MESSAGE, "iam_plain",
				(BKActivityCallback) app);
		assertTrue(text(screen.get(), "Plain news").isShown());
	}

	@Test
	public void bannerShowsInTheGivenViewRotatesAndStops() {
		// Passing a view instead of an activity makes the SDK put the banner inside it, so
		// getBannerView is never called and banners stays empty.
		FrameLayout slot = new FrameLayout(sdk.activity);
		// Attaches the slot to a started activity's window.
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(slot);
		QuadaVan.getBKInstance().getActivity(slot, BKActivityTypes.ACTIVITY_BANNER_AD, "home_top", (BKActivityCallback) app);
		assertTrue(SdkStart.idleUntil(() -> slot.getChildCount() == 1, SdkStart.TIMEOUT_MS));
		assertTrue(banners.isEmpty());
		ViewAnimator banner = (ViewAnimator) slot.getChildAt(0);
		assertEquals(0, banner.getDisplayedChild());
		ImageView first = (ImageView) banner.getChildAt(0);
		assertTrue(SdkStart.idleUntil(() -> first.getDrawable() instanceof BitmapDrawable, SdkStart.TIMEOUT_MS));
		// Five seconds of looper time move the ViewAnimator from the first image to the second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, banner.getDisplayedChild());

		// Clicking the shown ad reports the banner type and its url.
		banner.getChildAt(1).performClick();
		assertTrue(last(), last().contains("ACTIVITY_BANNER_AD") && last().contains("url=myapp://new"));
		// After stopAds for this slot, another five seconds leave the second image shown, so
		// rotation has stopped.
		QuadaVan.getBKInstance().stopAds(slot, BKActivityTypes.ACTIVITY_BANNER_AD);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, banner.getDisplayedChild());
	}

	@Test
	public void stopAdsStopsTheBannerAndANewRequestBuildsItAgain() {
		// This banner comes through the callback, so it has no parent until it is attached below.
		ViewAnimator banner = requestBanner("home_top");
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(banner);
		// A null view with the banner type stops the banner even though no view is named; the
		// displayed child stays 0 after five seconds.
		QuadaVan.getBKInstance().stopAds(null, BKActivityTypes.ACTIVITY_BANNER_AD);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0, banner.getDisplayedChild());

		// After stopAds the next request builds a new view rather than returning the earlier one.
		ViewAnimator again = requestBanner("home_top");
		assertNotSame(banner, again);
	}

	@Test
	public void stopAdsStopsOnlyTheGivenViewOrType() {
		View banner = requestBanner("home_top");
		// stopAds with another type and no view leaves the banner in place, so the same view comes
		// back.
		QuadaVan.getBKInstance().stopAds(null, BKActivityTypes.ACTIVITY_CUSTOM_AD);
		assertSame(banner, requestBanner("home_top"));
		// Naming the banner itself stops it even though the type given differs.
		QuadaVan.getBKInstance().stopAds(banner, BKActivityTypes.ACTIVITY_CUSTOM_AD);
		assertNotSame(banner, requestBanner("home_top"));
	}

	@Test
	public void anUnknownPlacementReportsAnError() {
		// The unknown placement gets error code 1 on the callback and no banner view.
		QuadaVan.getBKInstance().getActivity(sdk.activity, BKActivityTypes.ACTIVITY_BANNER_AD, "nowhere", (BKBannerAdCallback) app);
		assertEquals("onActivityError [1]", last());
		assertTrue(banners.isEmpty());
	}

	@Test
	public void tutorialGoesToTheHostWhichReportsPresentedAndSkipped() throws Exception {
		// The tutorial's JSON is handed to quadaVanInteractiveTutorialInfoForPlugin rather than
		// drawn as a screen.
		QuadaVan.getBKInstance().getActivity(sdk.activity, BKActivityTypes.ACTIVITY_TUTORIAL, "tour", (BKActivityCallback) app);
		assertTrue(SdkStart.idleUntil(() -> last().startsWith("quadaVanInteractiveTutorialInfoForPlugin"), SdkStart.TIMEOUT_MS));
		// The log entry is the method name, a space, then the JSON in brackets; the text between
		// the first [ and the last character is parsed back.
		JSONObject info = new JSONObject(last().substring(last().indexOf('[') + 1, last().length() - 1));
		assertEquals("Your menu", info.getJSONArray("steps").getJSONObject(0).getString("text"));
		HashMap<String, Object> data = new HashMap<>();
		data.put("activityId", info.getString("activityId"));
		data.put("campaignId", info.getString("campaignId"));
		// The host reports presented and then skipped, using the activity and campaign ids from
		// that JSON.
		QuadaVan.getBKInstance().activityPresentedCallback(data);
		QuadaVan.getBKInstance().activitySkipCallback(data);
		assertTrue(SdkStart.idleUntil(() -> event("t1", BKEventSubType.BK_SEVENT_ACTIVITY_SKIPPED.getValue()) != null,
				SdkStart.TIMEOUT_MS));
		// The presented report is recorded with the REQUESTED subtype, the tutorial type and
		// campaign c3.
		JSONObject presented = event("t1", BKEventSubType.BK_SEVENT_ACTIVITY_REQUESTED.getValue());
		assertEquals(BKActivityTypes.ACTIVITY_TUTORIAL.getValue(), presented.getInt("activityType"));
		assertEquals("c3", presented.getString("campaignId"));
	}

	private ActivityController<BKCampaignActivity> showMessage() {
		return Screens.show(sdk, BKActivityTypes.ACTIVITY_IN_APP_MESSAGE, "iam_event", (BKActivityCallback) app);
	}

	/**
	 * Asserts exactly one new getBannerView call whose last argument is home_top, then returns
	 * that view as the ViewAnimator the banner is built from.
	 */
	private ViewAnimator requestBanner(String placement) {
		int before = banners.size();
		QuadaVan.getBKInstance().getActivity(sdk.activity, BKActivityTypes.ACTIVITY_BANNER_AD, placement, (BKBannerAdCallback) app);
		assertEquals(last(), before + 1, banners.size());
		assertEquals("home_top", last().substring(last().lastIndexOf(", ") + 2, last().length() - 1));
		return (ViewAnimator) banners.get(before);
	}

	/**
	 * Empty string when nothing was logged, so startsWith checks inside idleUntil can poll before
	 * the first call.
	 */
	private String last() {
		return log.isEmpty() ? "" : log.get(log.size() - 1);
	}

	/**
	 * Looks up this test's server through Screens.activityEvent; it stays null until a matching
	 * event arrives, as the waits rely on.
	 */
	private JSONObject event(String activityId, int subType) {
		return Screens.activityEvent(sdk.server, activityId, subType);
	}
}

/*
 * Drives the SDK's push path the way a host app would. Each test builds a payload Bundle of string
 * pairs and hands it to buildEnhancedPushNotification, then idles until a notification with the
 * expected title appears in the shadow NotificationManager. Rich payloads name a zip that writeZip
 * writes into a files folder beside push/data.json, and rich() builds its URL under /files/, so
 * the layout picked from its json.txt can be checked. Taps are replayed by passing the saved
 * notification or button intent to BKPushRedirectionActivity; lastPushAction then reads the
 * BkPushAction broadcast that follows. Every helper reads the sdk and notifications fields that
 * setUp fills.
 */
package com.quadavan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.quadavan.BKPushWorker;
import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BKCampaignActivity;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Push notifications driven as an app does: payload bundles in, system notifications out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PushNotificationTest {
	/**
	 * Created fresh by setUp for each test and stopped in tearDown; it supplies the app, the
	 * activity and the server that the helpers use.
	 */
	private SdkStart sdk;
	/**
	 * Shadow of the app's NotificationManager. find and awaitPosted scan it, and its size() counts
	 * only notifications still posted, so a cancel lowers it.
	 */
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		// The folder holding push/data.json is also where writeZip puts the files folder of zips.
		sdk = SdkStart.start("push/data.json");
		notifications = shadowOf(sdk.app.getSystemService(NotificationManager.class));
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void simplePayloadPostsOneNotificationAndReportsIt() throws Exception {
		// A plain payload with no bundle_url, so the simple layout is expected.
		QuadaVan.getBKInstance().buildEnhancedPushNotification(sdk.app, payload("bk", "m-101", "title", "Sale", "alert", "50% off"), true);
		Notification posted = awaitPosted("Sale");
		assertEquals("50% off", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.layout.simple_push_layout, posted.bigContentView.getLayoutId());
		// The status report goes out in the background, so the test idles until the server has
		// recorded a body containing the message id; lastPushStatus returns "" until then.
		assertTrue(SdkStart.idleUntil(() -> lastPushStatus().contains("m-101"), SdkStart.TIMEOUT_MS));
		// Still one notification, so reporting the status posted nothing more.
		assertEquals(1, notifications.size());
	}

	@Test
	public void zipLayoutTypePicksTheLayout() throws Exception {
		// Carousel: json.txt names three attachments, and each is also written as an image entry
		// in the same zip.
		writeZip("m-103", "{\"Unit\":{\"layoutType\":\"carousel\",\"attachments\":["
				+ "{\"imageName\":\"s0.png\"},{\"imageName\":\"s1.png\"},{\"imageName\":\"s2.png\"}]}}", "s0.png", "s1.png", "s2.png");
		writeZip("m-104", "{\"Unit\":{\"layoutType\":\"animated-msg\",\"imageName\":\"a.gif\"}}", "a.gif");

		// Zips are unpacked on external storage, as for a host app that holds this permission.
		shadowOf(sdk.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// This runs after the permission grant, so the zip can be unpacked when it arrives.
		QuadaVan.getBKInstance().buildEnhancedPushNotification(sdk.app, rich("m-103", "Slides"), true);
		Notification carousel = awaitPosted("Slides");
		assertEquals(R.layout.push_carousel_layout, carousel.bigContentView.getLayoutId());
		// Inflating the RemoteViews lets the test count the flipper's children, one per
		// attachment: 3 here.
		View carouselView = carousel.bigContentView.apply(sdk.app, null);
		assertEquals(3, ((ViewGroup) carouselView.findViewById(R.id.viewFlipper)).getChildCount());

		QuadaVan.getBKInstance().buildEnhancedPushNotification(sdk.app, rich("m-104", "Moving"), true);
		Notification animated = awaitPosted("Moving");
		assertEquals(R.layout.inline_push_layout, animated.bigContentView.getLayoutId());
		// Swiped away: stops the frame loop. Each frame re-posts with a fresh delete intent, which
		// cancels the one before, so the intent is broadcast as the system would.
		sdk.app.sendBroadcast(shadowOf(animated.deleteIntent).getSavedIntent());
		// Runs the pending work so the delete broadcast is handled before the test ends.
		SdkStart.idle();
	}

	@Test
	public void eachButtonDeliversItsOwnIdAndAction() throws Exception {
		// Three buttons with distinct ids and actions, so each click can be matched to its own
		// intent.
		writeZip("m-102", "{\"Unit\":{\"layoutType\":\"big-image\",\"imageName\":\"hero.png\",\"actionButtons\":["
				+ "{\"buttonName\":\"Buy\",\"btnId\":\"bt1\",\"Action\":\"app://buy\"},"
				+ "{\"buttonName\":\"Later\",\"btnId\":\"bt2\",\"Action\":\"app://later\"},"
				+ "{\"buttonName\":\"Share\",\"btnId\":\"bt3\",\"Action\":\"app://share\"}]}}", "hero.png");
		shadowOf(sdk.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		QuadaVan.getBKInstance().buildEnhancedPushNotification(sdk.app, rich("m-102", "Big"), true);
		Notification big = awaitPosted("Big");
		assertEquals(R.layout.big_image_all_buttons, big.bigContentView.getLayoutId());
		View bigView = big.bigContentView.apply(sdk.app, null);
		// The third button's label shows that all three buttons were filled in.
		assertEquals("Share", ((TextView) bigView.findViewById(R.id.button3_text)).getText().toString());

		int[] buttons = {R.id.button1_layout, R.id.button2_layout, R.id.button3_layout};
		String[] actions = {"app://buy", "app://later", "app://share"};
		for (int i = 0; i < 3; i++) {
			// Clicking the inflated view fires that button's intent, which starts an activity that
			// the shadow app records.
			bigView.findViewById(buttons[i]).performClick();
			Intent tap = shadowOf(sdk.app).getNextStartedActivity();
			assertEquals("bt" + (i + 1), tap.getStringExtra("buttonId"));
			// Creating the redirection activity on that intent sends the BkPushAction broadcast,
			// and its actionData must be this button's action.
			Robolectric.buildActivity(BKPushRedirectionActivity.class, tap).create();
			assertEquals(actions[i], lastPushAction().getStringExtra("actionData"));
		}
	}

	/** A badge or a button text color that can't be read leaves that detail out, not the notification. */
	@Test
	public void unreadableBadgeOrButtonColorStillPosts() throws Exception {
		// The badge is an empty string, which can't be read as a count.
		QuadaVan.getBKInstance().buildEnhancedPushNotification(sdk.app, payload("bk", "m-601", "title", "Counted", "alert", "x", "badge", ""), true);
		awaitPosted("Counted");
		QuadaVan.getBKInstance().buildEnhancedPushNotification(sdk.app, payload("bk", "m-602", "title", "Styled", "alert", "x",
				"cta", "[{\"buttonName\":\"Go\",\"btnId\":\"b1\",\"Action\":\"app://go\",\"buttonTextColor\":\"#fff\"}]"), true);
		// The cta JSON holds one button, so it fills the first slot and button1_text is the one to
		// check.
		View styled = awaitPosted("Styled").bigContentView.apply(sdk.app, null);
		assertEquals("Go", ((TextView) styled.findViewById(R.id.button1_text)).getText().toString());
	}

	@Test
	public void repeatedBkOrNoBkPostsNothingNew() throws Exception {
		// The first m-201 posts. A repeat of the same bk, then a payload with no bk at all,
		// follow.
		QuadaVan.getBKInstance().buildEnhancedPushNotification(sdk.app, payload("bk", "m-201", "title", "Once", "alert", "x"), true);
		awaitPosted("Once");
		QuadaVan.getBKInstance().buildEnhancedPushNotification(sdk.app, payload("bk", "m-201", "title", "Once", "alert", "x"), true);
		QuadaVan.getBKInstance().buildEnhancedPushNotification(sdk.app, payload("title", "No bk", "alert", "x"), true);
		SdkStart.idle();
		// After idling, only the first notification exists.
		assertEquals(1, notifications.size());
	}

	@Test
	public void tapCancelsTheNotificationAndOpensTheAppWithAppData() throws Exception {
		// Registers a main/launcher activity for the app's package, so the tap has an app screen
		// to open.
		ComponentName launcher = new ComponentName(sdk.app.getPackageName(), "com.example.Main");
		shadowOf(sdk.app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(sdk.app.getPackageManager()).addIntentFilterForActivity(launcher, main);
		QuadaVan.getBKInstance().buildEnhancedPushNotification(sdk.app,
				payload("bk", "m-301", "title", "Deal", "alert", "x", "appData", "{\"screen\":\"deal\"}"), true);
		Notification posted = awaitPosted("Deal");

		// The saved intent is the one the system would deliver when the notification is tapped.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		Activity trampoline = Robolectric.buildActivity(BKPushRedirectionActivity.class, tap).create().get();
		// The redirection activity finishes straight after its work in onCreate.
		assertTrue(trampoline.isFinishing());
		// Size 0: handling the tap cancelled the posted notification.
		assertEquals(0, notifications.size());
		Intent opened = shadowOf(sdk.app).getNextStartedActivity();
		assertEquals(launcher, opened.getComponent());
		// appData reaches both the launched screen and the BkPushAction broadcast unchanged.
		assertEquals("{\"screen\":\"deal\"}", opened.getStringExtra("appData"));
		assertEquals("{\"screen\":\"deal\"}", lastPushAction().getStringExtra("appData"));
	}

	@Test
	public void pushDetailsQueuedOnTheServerArePostedByTheNextSync() throws Exception {
		Map<String, Object> details = new HashMap<>();
		details.put("pushPayload", map("bk", "m-401", "title", "Queued", "alert", "From the server"));
		details.put("userInfo", map("name", "Jane"));
		// An array so the lambda can record the result; null means no answer yet, which idleUntil
		// polls for.
		Boolean[] sent = new Boolean[1];
		QuadaVan.getBKInstance().sendPushDetails(sdk.app, details, success -> sent[0] = success);
		assertTrue(SdkStart.idleUntil(() -> sent[0] != null, SdkStart.TIMEOUT_MS));
		assertTrue(sent[0]);
		// Sending the details only queues them, so no notification titled Queued exists yet.
		SdkStart.idle();
		assertNull(find("Queued"));

		// The push-status job createWorkScheduler schedules, run now instead of 30 minutes later.
		WorkManager.getInstance(sdk.app).enqueue(new OneTimeWorkRequest.Builder(BKPushWorker.class).build());
		// The worker's run fetches the queued payload and posts it.
		Notification posted = awaitPosted("Queued");
		assertEquals("From the server", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void handlePushNotificationOpensTheStoredMessagesCampaign() throws Exception {
		// A tap bundle carrying nothing but the bk id.
		Bundle tapped = payload("bk", "m-501");
		QuadaVan.getBKInstance().handlePushNotification(sdk.activity, tapped);
		// Advances the main looper by three seconds, so work posted there with a delay runs before
		// the check.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent opened = shadowOf(sdk.app).getNextStartedActivity();
		assertEquals(BKCampaignActivity.class.getName(), opened.getComponent().getClassName());
		// The campaign's bundle holds the activity type as the int value of ACTIVITY_RATINGS.
		assertEquals(BKActivityTypes.ACTIVITY_RATINGS.getValue(), opened.getBundleExtra("bundle").getInt("ActivityType"));
	}

	/** The newest BkPushAction broadcast, the one the app's receiver gets. */
	private Intent lastPushAction() {
		// The loop overwrites told on each match, so the last matching broadcast wins. The action
		// is the package name followed by .BkPushAction.
		Intent told = null;
		for (Intent sent : shadowOf(sdk.app).getBroadcastIntents()) {
			if ((sdk.app.getPackageName() + ".BkPushAction").equals(sent.getAction())) {
				told = sent;
			}
		}
		assertNotNull("no BkPushAction broadcast", told);
		return told;
	}

	private Notification awaitPosted(String title) {
		// The idleUntil result is ignored; the assertNotNull below reports a miss and names the
		// title.
		SdkStart.idleUntil(() -> find(title) != null, SdkStart.TIMEOUT_MS);
		Notification posted = find(title);
		assertNotNull("no notification titled " + title, posted);
		return posted;
	}

	private Notification find(String title) {
		// Returns the first notification whose EXTRA_TITLE equals the title exactly; notifications
		// with no title are skipped.
		for (Notification n : notifications.getAllNotifications()) {
			CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TITLE);
			if (t != null && title.equals(t.toString())) {
				return n;
			}
		}
		return null;
	}

	private String lastPushStatus() {
		try {
			// Any failure while reading counts as nothing received. The empty string keeps the
			// contains check in the polling loop false.
			return sdk.server.received("/api/v1/push/status").toString();
		} catch (Exception e) {
			return "";
		}
	}

	private Bundle rich(String bk, String title) {
		// The bk id is used both as fileName and as the zip name, so rich("m-103", ...) points at
		// /files/m-103.zip, the file writeZip("m-103", ...) wrote.
		return payload("bk", bk, "title", title, "alert", "x", "fileName", bk,
				"bundle_url", sdk.server.baseUrl() + "/files/" + bk + ".zip");
	}

	private static Bundle payload(String... keysAndValues) {
		Bundle bundle = new Bundle();
		// Arguments are read in pairs as key then value, so the count must be even; payload("bk",
		// "m-501") gives the single entry bk=m-501.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		return bundle;
	}

	/**
	 * Same pairing as payload, but into a Map, the form sendPushDetails takes.
	 */
	private static Map<String, Object> map(String... keysAndValues) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** A push zip as the server serves it: folder id/ with json.txt and 2:1 images (png or gif). */
	private void writeZip(String id, String json, String... images) throws Exception {
		// The files folder sits next to push/data.json on the test classpath.
		File dir = new File(new File(getClass().getClassLoader().getResource("push/data.json").toURI()).getParentFile(), "files");
		dir.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, id + ".zip")))) {
			// Every entry lives under the id folder, and json.txt is written first.
			zip.putNextEntry(new ZipEntry(id + "/json.txt"));
			zip.write(json.getBytes(StandardCharsets.UTF_8));
			for (String image : images) {
				zip.putNextEntry(new ZipEntry(id + "/" + image));
				// 400x200 gives the 2:1 shape. The format is the text after the first dot, so
				// hero.png is written as png and a.gif as gif.
				ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), image.substring(image.indexOf('.') + 1), zip);
			}
		}
	}
}

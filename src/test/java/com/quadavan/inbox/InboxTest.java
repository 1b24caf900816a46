/*
 * Tests the campaign inbox through the SDK. setUp writes a zip of w1's files next to
 * inbox/inbox.json so that the test server can serve it, then starts the SDK, whose start loads
 * the inbox. The tests read the result through fetchInboxInfo, showInbox, getBadges and
 * InboxManager itself, and wait for each asynchronous callback with SdkStart.idleUntil. The
 * refresh tests point the API at a second file or rewrite responses in a FetchCallback, to check
 * what a reload keeps, drops and lists.
 */
package com.quadavan.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.quadavan.InboxInitCallback;
import com.quadavan.QuadaVan;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BKCampaignActivity;
import com.quadavan.apirequests.ApiEndPoints;
import com.quadavan.database.DatabaseHelper;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.testsupport.Screens;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.StubServer;
import com.quadavan.testsupport.TestApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The campaign inbox against the stand-in server (inbox/inbox.json: campaign c1 with a rating and
 * an in-app message whose files are served, campaigns c2 (in-app message) and c3 (trivia) whose
 * files are missing, badge b1 achieved and b2 not): the load at start, the inbox screen, the
 * badges, then the refresh rule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class InboxTest {
	private SdkStart sdk;

	@Before
	public void setUp() throws Exception {
		// The files folder sits beside the JSON on the test classpath; mkdirs leaves an existing
		// folder as it is.
		File files = new File(new File(getClass().getClassLoader().getResource("inbox/inbox.json").toURI()).getParent(), "files");
		files.mkdirs();
		// w1.zip holds one entry, w1.txt, which the load must unpack into w1's inbox folder.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(files, "w1.zip")))) {
			zip.putNextEntry(new ZipEntry("w1.txt"));
			zip.write("files of w1".getBytes(StandardCharsets.UTF_8));
		}
		sdk = SdkStart.start("inbox/inbox.json");
		assertEquals(SdkStart.SUCCESS, sdk.authResult);
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void loadAtStartListsEachActivityWithItsFlags() {
		// The unpacked file appears only once the asynchronous download and unzip have finished.
		File w1 = new File(InboxManager.getInboxFilePath(sdk.app, "w1"), "w1.txt");
		assertTrue(SdkStart.idleUntil(w1::exists, SdkStart.TIMEOUT_MS));
		Map<String, HashMap<String, Object>> byName = inboxInfo();
		// Activities from all the campaigns are keyed by name, four in total.
		assertEquals(new HashSet<>(Arrays.asList("Offer", "Quiz", "Rate us", "Welcome")), byName.keySet());
		HashMap<String, Object> rating = byName.get("Rate us");
		assertEquals("r1c1", rating.get("activityId"));
		assertEquals(Arrays.asList("home"), rating.get("tags"));
		assertEquals("Rate", rating.get("title"));
		assertEquals("Tell us", rating.get("description"));
		// The taken and read flags are int 0 or 1, while isActive is a Boolean.
		assertEquals(0, rating.get("taken"));
		assertEquals(0, rating.get("read"));
		assertEquals(BKActivityTypes.ACTIVITY_RATINGS.getValue(), rating.get("type"));
		assertEquals(Arrays.asList("home", "sale"), byName.get("Welcome").get("tags"));
		assertEquals(true, byName.get("Welcome").get("isActive"));
		// The files of a2 and q3 are not on the server, so they cannot be shown (q3's grade rewards
		// being available does not change that).
		assertEquals(false, byName.get("Offer").get("isActive"));
		assertEquals(false, byName.get("Quiz").get("isActive"));
	}

	@Test
	public void showInboxListsTheCampaignsAndATapOpensOne() {
		Screens.Recorder callback = new Screens.Recorder();
		QuadaVan.getBKInstance().showInbox(sdk.activity, callback);
		// showInbox starts the inbox activity from the given activity, and the test builds it from
		// that intent.
		Intent intent = shadowOf(sdk.activity).getNextStartedActivity();
		assertEquals(BKInboxActivity.class.getName(), intent.getComponent().getClassName());
		BKInboxActivity screen = Robolectric.buildActivity(BKInboxActivity.class, intent).setup().get();
		// The campaign rows fill in asynchronously, and each row shows its campaign's name.
		assertTrue(SdkStart.idleUntil(() -> shown(screen, "Spring sale") != null && shown(screen, "Autumn offer") != null,
				SdkStart.TIMEOUT_MS));
		// A row lists its activities' names joined by a comma and a space.
		assertNotNull(shown(screen, "Rate us, Welcome"));

		// The parent of the name text is the row view that the list click needs.
		View row = (View) shown(screen, "Spring sale").getParent();
		ExpandableListView list = screen.findViewById(com.quadavan.R.id.bk_inbox_list);
		// Tapping Spring sale opens its rating campaign, a BKCampaignActivity whose bundle holds
		// the rating type, and it is reported as created.
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent campaign = shadowOf(sdk.app).getNextStartedActivity();
		assertEquals(BKCampaignActivity.class.getName(), campaign.getComponent().getClassName());
		assertEquals(BKActivityTypes.ACTIVITY_RATINGS.getValue(), campaign.getBundleExtra("bundle").getInt("ActivityType"));
		assertEquals(Arrays.asList("created ACTIVITY_RATINGS"), callback.log);
	}

	@Test
	public void getBadgesSplitsAchievedFromNotAchieved() {
		// The generic array is created raw; index 0 takes active_list and index 1 inactive_list.
		final List<HashMap<String, Object>>[] lists = new List[2];
		QuadaVan.getBKInstance().getBadges(badges -> {
			lists[0] = badges.get("active_list");
			lists[1] = badges.get("inactive_list");
		});
		assertTrue(SdkStart.idleUntil(() -> lists[0] != null, SdkStart.TIMEOUT_MS));
		assertEquals(1, lists[0].size());
		HashMap<String, Object> star = lists[0].get(0);
		assertEquals("b1c1", star.get("id"));
		assertEquals("Star", star.get("activityName"));
		assertEquals("First order", star.get("desc"));
		assertEquals("Spring", star.get("campaignName"));
		// The time is stored as a Long, so only a long literal compares equal to it.
		assertEquals(1700000000L, star.get("at"));
		// The image path ends with the bkBadge folder and b1.png, joined with the platform's
		// separator.
		assertTrue(((String) star.get("image")).endsWith("bkBadge" + File.separator + "b1.png"));
		assertEquals(1, lists[1].size());
		assertEquals("b2c2", lists[1].get(0).get("id"));
	}

	/** With no badges stored the listener still hears, so a waiting caller (BkUnityUtil) goes on. */
	@Test
	public void getBadgesWithNoneStoredGivesEmptyLists() {
		// With the Badges table empty, getBadges takes its no-badges path.
		DatabaseHelper.getDatabase(sdk.app).delete("Badges", null, null);
		final Map<String, List<HashMap<String, Object>>>[] got = new Map[1];
		QuadaVan.getBKInstance().getBadges(badges -> got[0] = badges);
		assertTrue(SdkStart.idleUntil(() -> got[0] != null, SdkStart.TIMEOUT_MS));
		// Both keys are still present, each holding an empty list rather than nothing.
		assertEquals(Arrays.asList(), got[0].get("active_list"));
		assertEquals(Arrays.asList(), got[0].get("inactive_list"));
	}

	@Test
	public void aRefreshDropsTheMessagesAndFilesTheServerNoLongerSends() throws Exception {
		// w1's files folder, which the start's load creates.
		File w1 = new File(InboxManager.getInboxFilePath(sdk.app, "w1"));
		assertTrue(SdkStart.idleUntil(w1::isDirectory, SdkStart.TIMEOUT_MS));
		// The newer file sends only message m2; try-with-resources stops this server at the end.
		try (StubServer later = StubServer.start("inbox/refresh.json")) {
			// The reload below goes to the new server.
			ApiEndPoints.apiEndPoint = later.apiEndPoint();
			final ArrayList<InboxMessage> loaded = new ArrayList<>();
			final boolean[] done = {false};
			// A new manager is initialized so that it fetches from the new server.
			InboxManager.create(sdk.app).initialize(sdk.app, new InboxListener() {
				@Override
				public void onInboxLoaded(boolean isEmpty, ArrayList<InboxMessage> messages, ArrayList<String> labels,
						HashMap<String, ArrayList<InboxMessage>> byLabel) {
					loaded.addAll(messages);
					done[0] = true;
				}

				@Override
				public void onError(String message) {
				}
			}, true, new InboxInitCallback(sdk.app));
			assertTrue(SdkStart.idleUntil(() -> done[0], SdkStart.TIMEOUT_MS));
			// Only m2 is left: the stored info keeps only Offer, and w1's folder is deleted.
			assertEquals(1, loaded.size());
			assertEquals("m2", loaded.get(0).getMessageId());
			assertEquals(Arrays.asList("Offer"), new ArrayList<>(inboxInfo().keySet()));
			assertFalse(w1.exists());
		}
	}

	/**
	 * Two loads on one manager, of a response without "rewards" whose first message is of today
	 * (the hook plays such a server): both are stored, and each day is listed once.
	 */
	@Test
	public void reloadingWithoutRewardsListsEachDayOnce() {
		final List<ArrayList<String>> loads = new ArrayList<>();
		InboxListener listener = new InboxListener() {
			@Override
			public void onInboxLoaded(boolean isEmpty, ArrayList<InboxMessage> messages, ArrayList<String> labels,
					HashMap<String, ArrayList<InboxMessage>> byLabel) {
				loads.add(new ArrayList<>(labels));
			}

			@Override
			public void onError(String message) {
			}
		};
		// Sits between the server and the manager: it removes rewards and dates the first
		// notification now, in seconds, before passing the body on.
		InboxManager.FetchCallback today = (response, next) -> {
			try {
				JSONObject body = new JSONObject(response);
				body.remove("rewards");
				body.getJSONArray("notifications").getJSONObject(0).put("date", String.valueOf(System.currentTimeMillis() / 1000));
				next.onResponse(body.toString());
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
		};
		InboxManager manager = InboxManager.create(sdk.app);
		// The first load runs through initialize and the second through fetchInbox on the same
		// manager, both through the same rewriting callback.
		manager.initialize(sdk.app, listener, true, today);
		assertTrue(SdkStart.idleUntil(() -> loads.size() == 1, SdkStart.TIMEOUT_MS));
		manager.fetchInbox(sdk.app, today);
		assertTrue(SdkStart.idleUntil(() -> loads.size() == 2, SdkStart.TIMEOUT_MS));
		assertEquals(3, loads.get(1).size()); // today and the days of m2 and m3
		// Equal label lists show that the second load added no day twice.
		assertEquals(loads.get(0), loads.get(1));
	}

	/** A move whose copy fails, here for a missing target folder, keeps the source. */
	@Test
	public void aMoveThatCannotCopyKeepsTheSource() throws Exception {
		// The source file exists in the files folder before the move.
		File source = new File(sdk.app.getFilesDir(), "kept.txt");
		Files.write(source.toPath(), "files".getBytes(StandardCharsets.UTF_8));
		// The target's parent folder does not exist, so the copy fails.
		InboxManager.moveFileOrDirectory(source.getPath(), new File(sdk.app.getFilesDir(), "missing/kept.txt").getPath());
		assertTrue(source.exists());
	}

	/** fetchInboxInfo's activities by name. */
	private static Map<String, HashMap<String, Object>> inboxInfo() {
		// If a name appears twice, the activity seen last is the one kept.
		final Map<String, HashMap<String, Object>> byName = new HashMap<>();
		final boolean[] done = {false};
		// Each message carries a list of activities, and this flattens all of them into one map by
		// actName.
		QuadaVan.getBKInstance().fetchInboxInfo(messages -> {
			for (HashMap<String, Object> message : messages) {
				for (HashMap<String, Object> activity : (List<HashMap<String, Object>>) message.get("activities")) {
					byName.put((String) activity.get("actName"), activity);
				}
			}
			done[0] = true;
		});
		assertTrue(SdkStart.idleUntil(() -> done[0], SdkStart.TIMEOUT_MS));
		return byName;
	}

	/**
	 * findViewsWithText also matches part of a text and ignores case, so only a visible view whose
	 * whole text is equal counts.
	 */
	private static android.widget.TextView shown(BKInboxActivity screen, String text) {
		ArrayList<View> views = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : views) {
			if (view.isShown() && text.contentEquals(((android.widget.TextView) view).getText())) {
				return (android.widget.TextView) view;
			}
		}
		// null means nothing visible matches yet, which keeps idleUntil waiting.
		return null;
	}
}

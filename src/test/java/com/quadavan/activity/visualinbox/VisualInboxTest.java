/*
 * Drives the visual inbox end to end: setUp starts the SDK on inbox/visual.json and requires a
 * successful auth, each test talks to the SDK singleton, and tearDown stops it. The screen test
 * builds the inbox activity from the intent the SDK starts and reads its rows after forced layout
 * passes. It cross-checks each read mark against the unread-count API. The helpers unread and page
 * turn the SDK's listener callbacks into plain return values, waiting with SdkStart.idleUntil
 * until a callback has written into a one-element array.
 */
package com.quadavan.activity.visualinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quadavan.BKProperties.BKInboxMessageType;
import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.activity.visualinbox.adapter.VisualInboxAdapter;
import com.quadavan.callback.BKInboxActivityCallback;
import com.quadavan.pushnotifications.BKNotificationsResponseListener;
import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.TestApp;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The visual inbox against the stand-in server (inbox/visual.json: pushes p1 (read), p2, p3 and
 * one in-app campaign): the screen, then the unread counts and the paging of the notification
 * list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class VisualInboxTest {
	/**
	 * Holds the started SDK, its application, its test server and the auth result; setUp replaces
	 * it for every test and tearDown stops it.
	 */
	private SdkStart sdk;

	@Before
	public void setUp() throws Exception {
		// Every test starts fresh from the same file, so the counts asserted below rest on its
		// four items with p1 already read.
		sdk = SdkStart.start("inbox/visual.json");
		assertEquals(SdkStart.SUCCESS, sdk.authResult);
	}

	@After
	public void tearDown() {
		sdk.stop();
	}

	@Test
	public void screenShowsEveryRowAndATapMarksAPushRead() throws Exception {
		// Keeps the callback order; the last assertion expects exactly presented and then
		// dismissed.
		final List<String> log = new ArrayList<>();
		QuadaVan.getBKInstance().showInboxActivity(sdk.app, new Bundle(), new BKInboxActivityCallback() {
			@Override
			public void quadaVanInboxActivityPresented() {
				log.add("presented");
			}

			@Override
			public void quadaVanInboxActivityDismissed() {
				log.add("dismissed");
			}
		});
		// showInboxActivity starts an activity through the application, so the test takes that
		// intent and builds the screen itself to reach its views.
		Intent intent = shadowOf(sdk.app).getNextStartedActivity();
		BKVisualInboxMessagesActivity screen = Robolectric.buildActivity(BKVisualInboxMessagesActivity.class, intent)
				.setup().get();
		TextView title = screen.findViewById(R.id.header_title);
		// The header fills in asynchronously; 3/4 means three of the four rows unread (the
		// campaign, p3 and p2), with p1 read.
		assertTrue(SdkStart.idleUntil(() -> "Notifications - 3/4".equals(title.getText().toString()), SdkStart.TIMEOUT_MS));
		RecyclerView list = screen.findViewById(R.id.inbox_details_rv);
		// The in-app campaign comes first, then the pushes newest first, each written as
		// title|message|state by rows().
		List<String> rows = Arrays.asList("Spring|Rate us|unread", "Third|Three|unread", "Second|Two|unread", "First|One|read");
		assertEquals(rows, rows(list));

		// Pull to refresh asks for the next page, which is empty: the rows stay as they are.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(screen.findViewById(R.id.swipeToRefresh),
				"mListener").onRefresh();
		SdkStart.idle();
		// The last request to the notifications endpoint carries the paging cursor; with the three
		// pushes loaded, the next page is asked for with pageId "3".
		JSONArray requests = sdk.server.received("/api/v1/notifications");
		assertEquals("3", requests.getJSONObject(requests.length() - 1).getJSONObject("query").getString("pageId"));
		assertEquals(rows, rows(list));

		// Row 1 is Third (p3); the tap marks it read on screen at once, so the header drops to 2/4
		// without a wait.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertEquals("Notifications - 2/4", title.getText().toString());
		assertEquals("Third|Three|read", rows(list).get(1));
		// The unread push count comes back through the SDK's callback, so the test waits until it
		// falls from 2 to 1.
		assertTrue(SdkStart.idleUntil(() -> unread(BKInboxMessageType.OnlyPushNotifications) == 1, SdkStart.TIMEOUT_MS));
		// Marking p2 read through the public API leaves no unread push; OnlyPushNotifications does
		// not count the in-app campaign.
		QuadaVan.getBKInstance().updatePushNotificationReadStatus(sdk.app, "p2");
		assertTrue(SdkStart.idleUntil(() -> unread(BKInboxMessageType.OnlyPushNotifications) == 0, SdkStart.TIMEOUT_MS));

		// The row of the expanded push with app data, rebound to a push without, hides the navigate button.
		list.findViewHolderForAdapterPosition(2).itemView.performClick();
		// The layout pass rebinds the row the tap expanded before its view holder is read.
		rows(list);
		// Position 2 is Second (p2), which the tap expanded so that its navigate button shows.
		RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(2);
		assertEquals(View.VISIBLE, second.itemView.findViewById(R.id.navigate_tv).getVisibility());
		((VisualInboxAdapter) list.getAdapter()).onBindViewHolder(second, 1);
		assertEquals(View.GONE, second.itemView.findViewById(R.id.navigate_tv).getVisibility());

		// The left toolbar icon finishes the screen, and that must reach the callback as
		// dismissed.
		screen.findViewById(R.id.toolbar_left_iv).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList("presented", "dismissed"), log);
	}

	@Test
	public void unreadCountsPushesInAppCampaignsOrBoth() {
		// p2 and p3 are unread pushes and the campaign is unread too, which gives 2 pushes, 1
		// campaign and 3 together.
		assertEquals(2, unread(BKInboxMessageType.OnlyPushNotifications));
		assertEquals(1, unread(BKInboxMessageType.OnlyInAppNudges));
		assertEquals(3, unread(BKInboxMessageType.AllNotifications));
	}

	@Test
	public void notificationsComePageByPageNewestFirst() throws Exception {
		// page(true, n) starts again from the newest, and page(false, n) goes on from where the
		// last call stopped: p3,p2, then p1, then nothing, then p3 again.
		assertEquals(Arrays.asList("p3", "p2"), page(true, 2));
		assertEquals(Arrays.asList("p1"), page(false, 2));
		assertEquals(Arrays.asList(), page(false, 2));
		assertEquals(Arrays.asList("p3"), page(true, 1));
	}

	private int unread(BKInboxMessageType type) {
		// -1 means no answer yet; any real count is zero or more, and that ends the wait.
		final int[] count = {-1};
		QuadaVan.getBKInstance().getUnreadNotificationsCount(sdk.app, type.getValue(), c -> count[0] = c);
		assertTrue(SdkStart.idleUntil(() -> count[0] >= 0, SdkStart.TIMEOUT_MS));
		return count[0];
	}

	private List<String> page(boolean fromStart, int limit) throws Exception {
		// Either callback fills the slot, so an error ends the wait too; its toString must then
		// parse as a JSON array, or a JSONException fails the test.
		final Object[] response = {null};
		QuadaVan.getBKInstance().getNotifications(sdk.app, fromStart, limit, new BKNotificationsResponseListener() {
			@Override
			public void notificationsResponse(Object data) {
				response[0] = data;
			}

			@Override
			public void onErrorReceived(Object error) {
				response[0] = error;
			}
		});
		assertTrue(SdkStart.idleUntil(() -> response[0] != null, SdkStart.TIMEOUT_MS));
		// Only each item's id is kept, in the order the server sent them.
		JSONArray items = new JSONArray(response[0].toString());
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			ids.add(items.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	/** Each row as title|message|read state, after a layout pass. */
	private static List<String> rows(RecyclerView list) {
		// A fixed 1080x5000 measure and layout makes the list bind a view holder for every row;
		// without it, findViewHolderForAdapterPosition can return null for rows that were never
		// bound.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 5000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = list.findViewHolderForAdapterPosition(i).itemView;
			// The row counts as unread exactly when its unread dot is visible.
			rows.add(((TextView) row.findViewById(R.id.title_tv)).getText() + "|"
					+ ((TextView) row.findViewById(R.id.message_tv)).getText() + "|"
					+ (row.findViewById(R.id.unread_iv).getVisibility() == View.VISIBLE ? "unread" : "read"));
		}
		return rows;
	}
}

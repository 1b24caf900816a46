/*
 * onCreate sets up the list view and starts InboxManager. The manager reports back through
 * onInboxLoaded, which may run off the UI thread, so that callback posts showMessages to the UI
 * thread. showMessages turns each day label into an expanded group. Under each group, every
 * message becomes a two-line row of its title and its comma-joined activity names. A tap passes
 * the combined activity and campaign id of the message's first activity back to the manager.
 */
package com.quadavan.inbox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.quadavan.InboxInitCallback;
import com.quadavan.R;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The inbox screen of QuadaVan.showInbox: reloads the inbox, then lists the stored messages under
 * their day labels, each with its activities' names. A tapped message opens its first activity.
 */
public class BKInboxActivity extends Activity implements InboxListener {
	/**
	 * Shared between onCreate, which creates it, and the click handler, which reports taps to it.
	 */
	private InboxManager inboxManager;
	private ExpandableListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.bk_inbox_title);
		setContentView(R.layout.bk_inbox_activity);
		listView = findViewById(R.id.bk_inbox_list);
		// The empty view shows until an adapter with at least one group is set.
		listView.setEmptyView(findViewById(R.id.bk_inbox_empty));
		inboxManager = InboxManager.create(this);
		inboxManager.initialize(this, this, true, new InboxInitCallback(this));
	}

	@Override
	public void onInboxLoaded(boolean isEmpty, ArrayList<InboxMessage> messages, final ArrayList<String> dateLabels,
			final HashMap<String, ArrayList<InboxMessage>> messagesByDate) {
		// The adapter and list may only be touched on the UI thread, so the rebuild is posted
		// there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMessages(dateLabels, messagesByDate);
			}
		});
	}

	@Override
	public void onError(String message) {
		// Errors are only logged; the list keeps showing its empty view.
		BKUtilLogger.showErrorLog("bk", "Inbox not loaded: " + message);
	}

	private void showMessages(final ArrayList<String> dateLabels,
			final HashMap<String, ArrayList<InboxMessage>> messagesByDate) {
		List<Map<String, String>> groups = new ArrayList<>();
		List<List<Map<String, String>>> rows = new ArrayList<>();
		// Group i and rows i are built in the same pass, which keeps them aligned for the adapter
		// and for the click indices.
		for (String label : dateLabels) {
			groups.add(Collections.singletonMap("text", label));
			List<Map<String, String>> groupRows = new ArrayList<>();
			// Every label needs an entry in messagesByDate; a label without one throws
			// NullPointerException here.
			for (InboxMessage message : messagesByDate.get(label)) {
				Map<String, String> row = new HashMap<>();
				row.put("title", message.getTitle());
				row.put("activities", activityNames(message));
				groupRows.add(row);
			}
			rows.add(groupRows);
		}
		// Group rows show "text" in text1; child rows show "title" in text1 and "activities" in
		// text2.
		listView.setAdapter(new SimpleExpandableListAdapter(this, groups, android.R.layout.simple_expandable_list_item_1,
				new String[] { "text" }, new int[] { android.R.id.text1 }, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "activities" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		// Every group is expanded so the messages are visible without a tap.
		for (int i = 0; i < groups.size(); i++) {
			listView.expandGroup(i);
		}
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int group, int child, long id) {
				// Reuses the same label and list order as the rows, so group and child map back to
				// the tapped message; a message with no activities throws here.
				InboxActivity activity = messagesByDate.get(dateLabels.get(group)).get(child).getActivities().get(0);
				inboxManager.onActivityClick(UiUtils.concat(activity.getActivityId(), activity.getCampaignId()));
				// Returning true marks the tap as handled.
				return true;
			}
		});
	}

	private static String activityNames(InboxMessage message) {
		StringBuilder names = new StringBuilder();
		for (InboxActivity activity : message.getActivities()) {
			try {
				// optString gives "" when "name" is absent; data that is not a JSON object throws
				// and that activity is skipped.
				String name = new JSONObject(activity.getActivityData()).optString("name");
				// The separator goes only before the second and later names: "Quiz" then "Survey"
				// gives "Quiz, Survey".
				names.append(names.length() > 0 ? ", " : "").append(name);
			} catch (Exception e) {
				BKUtilLogger.showErrorLog("bk", "No activity data for " + activity.getActivityId());
			}
		}
		return names.toString();
	}
}

package com.quadavan.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadavan.BKProperties;
import com.quadavan.apirequests.ApiCredentialsProvider;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.DatabaseOperations;
import com.quadavan.location.LocationTracker;
import com.quadavan.networking.NetworkCallback;
import com.quadavan.networking.NetworkDispatcher;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ClockUtils;
import com.quadavan.utils.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Records analytics events in the Analytics table and sends the closed ones to the events
 * endpoint: on demand, on the dispatch interval, and when the app goes to the background.
 * One instance is one session; terminate ends it.
 * <p>
 * State column: 0 open (kept open, waiting for its close), 1 closed and waiting to be sent,
 * 2 in a send that has not answered yet. Sent rows are deleted.
 */
public class AnalyticsDispatcher {
	private static final int OPEN = 0;
	private static final int CLOSED = 1;
	private static final int SENDING = 2;

	private static AnalyticsDispatcher instance;

	private final Context context;
	private final String sessionId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long dispatchInterval;
	private final Runnable timedDispatch = new Runnable() {
		@Override
		public void run() {
			dispatchNow(null, false);
			handler.postDelayed(this, dispatchInterval);
		}
	};

	private AnalyticsDispatcher(Context context) {
		this.context = context.getApplicationContext();
		sessionId = UUID.randomUUID().toString();
		PreferenceStore.getInstance(this.context).putString("Session_Event_ID", sessionId);
	}

	public static synchronized AnalyticsDispatcher getInstance(Context context) {
		if (instance == null) {
			instance = new AnalyticsDispatcher(context);
		}
		return instance;
	}

	/**
	 * Stores one event and returns its id. The id ends in a letter for the type: $c custom,
	 * $p page view, $i in-app purchase (closeEvent reads the type back from it), $s session,
	 * $l location, $a activity. data holds key, value, key, value...
	 */
	public synchronized String recordEvent(String name, BKProperties.BKEventType type, int subType,
	                                       Object[] data, boolean keepOpen) {
		String eventId = UUID.randomUUID().toString() + "$" + suffix(type);
		long now = ClockUtils.now();
		ContentValues row = new ContentValues();
		row.put("SessionID", sessionId);
		row.put("EventID", eventId);
		row.put("EventType", type.getValue());
		row.put("EventSubType", subType);
		row.put("String", merge(new JSONObject(), data).toString());
		row.put("StartTime", now);
		if (!keepOpen) {
			row.put("EndTime", now);
		}
		row.put("Location", LocationTracker.getLastLocation(context));
		row.put("State", keepOpen ? OPEN : CLOSED);
		row.put("EventName", name);
		store().insertAnalyticsEvent(row);
		return eventId;
	}

	public void endEvent(String eventId) {
		close(eventId, null);
	}

	public void closeEvent(String eventId, int purchaseAmount) {
		close(eventId, new Object[]{"purchaseAmount", purchaseAmount});
	}

	public void closeEventWithPayload(String eventId, Object[] payload) {
		close(eventId, payload);
	}

	/**
	 * Adds data to an event that is still open, without closing it.
	 */
	public synchronized void addEventProperties(String eventId, Object[] data) {
		ContentValues row = openEvent(eventId);
		if (row != null) {
			ContentValues values = new ContentValues();
			values.put("String", merge(parse(row.getAsString("String")), data).toString());
			store().updateAnalyticsEvents("EventID = ?", new String[]{eventId}, values);
		}
	}

	/**
	 * Events that were open when the app went to the background at pausedAt get their start moved
	 * on by the time spent there.
	 */
	public synchronized void resumeTimedEvents(long pausedAt) {
		long paused = ClockUtils.now() - pausedAt;
		for (ContentValues row : rows("State = ? AND StartTime < ?", OPEN, pausedAt)) {
			ContentValues values = new ContentValues();
			values.put("StartTime", row.getAsLong("StartTime") + paused);
			store().updateAnalyticsEvents("EventID = ?", new String[]{row.getAsString("EventID")}, values);
		}
	}

	/**
	 * Sends every closed event in one request. The callback (may be null) gets true when the
	 * server took them, or when there was nothing to send; the events stay stored on failure.
	 * getStatus is accepted as given; the callback is always told.
	 */
	public synchronized void dispatchNow(final BKDispatchCallback callback, boolean getStatus) {
		List<ContentValues> events = rows("State = ?", CLOSED);
		if (events.isEmpty()) {
			report(callback, true);
			return;
		}
		final List<String> ids = new ArrayList<>();
		JSONArray eventArray = new JSONArray();
		try {
			for (ContentValues row : events) {
				ids.add(row.getAsString("EventID"));
				JSONObject event = new JSONObject();
				event.put("id", row.getAsString("EventID"));
				event.put("name", row.getAsString("EventName"));
				event.put("type", row.getAsInteger("EventType"));
				event.put("subType", row.getAsInteger("EventSubType"));
				event.put("params", parse(row.getAsString("String")));
				event.put("start", row.getAsLong("StartTime"));
				event.put("end", row.getAsLong("EndTime"));
				event.put("location", row.getAsString("Location"));
				event.put("sessionId", row.getAsString("SessionID"));
				eventArray.put(event);
			}
			JSONObject body = new JSONObject().put("sessionId", sessionId).put("events", eventArray);
			setState(ids, SENDING);
			NetworkDispatcher.execute(new ApiCredentialsProvider(context).buildEventsRequest(body), new NetworkCallback() {
				@Override
				public void onResponse(int requestId, String url, int responseCode, Object response, String message) {
					boolean sent = responseCode == 0;
					synchronized (AnalyticsDispatcher.this) {
						if (sent) {
							store().deleteAnalyticsEvents(inIds(ids), ids.toArray(new String[0]));
						} else {
							setState(ids, CLOSED);
							BKUtilLogger.showErrorLog("bk_test", "events dispatch failed: " + message);
						}
					}
					report(callback, sent);
				}
			});
		} catch (JSONException e) {
			report(callback, false);
		}
	}

	/**
	 * Sends the closed events every intervalMillis ms; 0 or less stops the timed sending.
	 */
	public void setDispatchInterval(long intervalMillis) {
		handler.removeCallbacks(timedDispatch);
		dispatchInterval = intervalMillis;
		if (intervalMillis > 0) {
			handler.postDelayed(timedDispatch, intervalMillis);
		}
	}

	/**
	 * Closes the events that earlier sessions left open, so the next dispatch sends them.
	 */
	public synchronized void flush() {
		ContentValues values = new ContentValues();
		values.put("State", CLOSED);
		values.put("EndTime", ClockUtils.now());
		store().updateAnalyticsEvents("State = ? AND SessionID <> ?",
				new String[]{String.valueOf(OPEN), sessionId}, values);
	}

	/**
	 * Ends the session: timed sending stops, open events are closed and everything is sent. The
	 * next use starts a new session.
	 */
	public void terminate() {
		setDispatchInterval(0);
		synchronized (this) {
			ContentValues values = new ContentValues();
			values.put("State", CLOSED);
			values.put("EndTime", ClockUtils.now());
			store().updateAnalyticsEvents("State = ?", new String[]{String.valueOf(OPEN)}, values);
		}
		dispatchNow(null, false);
		synchronized (AnalyticsDispatcher.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private synchronized void close(String eventId, Object[] data) {
		ContentValues row = openEvent(eventId);
		if (row == null) {
			BKUtilLogger.showInfoLog("bk", "No open event with id " + eventId);
			return;
		}
		ContentValues values = new ContentValues();
		if (data != null) {
			values.put("String", merge(parse(row.getAsString("String")), data).toString());
		}
		values.put("EndTime", ClockUtils.now());
		values.put("State", CLOSED);
		store().updateAnalyticsEvents("EventID = ?", new String[]{eventId}, values);
	}

	private ContentValues openEvent(String eventId) {
		if (TextUtils.isEmpty(eventId)) {
			return null;
		}
		List<ContentValues> found = rows("EventID = ? AND State = ?", eventId, OPEN);
		return found.isEmpty() ? null : found.get(0);
	}

	private List<ContentValues> rows(String where, Object... args) {
		String[] textArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			textArgs[i] = String.valueOf(args[i]);
		}
		final List<ContentValues> result = new ArrayList<>();
		store().fetchAnalyticsEvents(where, textArgs, new DbCallback() {
			@Override
			public void onResult(ArrayList<ContentValues> rows, byte status, int id) {
				if (rows != null) {
					result.addAll(rows);
				}
			}
		});
		return result;
	}

	private void setState(List<String> ids, int state) {
		ContentValues values = new ContentValues();
		values.put("State", state);
		store().updateAnalyticsEvents(inIds(ids), ids.toArray(new String[0]), values);
	}

	private static String inIds(List<String> ids) {
		return "EventID IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")";
	}

	private DatabaseOperations store() {
		return new DatabaseOperations(context);
	}

	private static void report(BKDispatchCallback callback, boolean success) {
		if (callback != null) {
			callback.onDispatchComplete(success);
		}
	}

	private static JSONObject merge(JSONObject target, Object[] data) {
		if (data != null) {
			for (int i = 0; i + 1 < data.length; i += 2) {
				try {
					target.put(String.valueOf(data[i]), data[i + 1]);
				} catch (JSONException e) {
					BKUtilLogger.showErrorLog("bk_test", "event value dropped: " + data[i]);
				}
			}
		}
		return target;
	}

	private static JSONObject parse(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static String suffix(BKProperties.BKEventType type) {
		switch (type) {
			case BK_EVENT_CUSTOM:
				return "c";
			case BK_EVENT_PAGEVIEW:
				return "p";
			case BK_EVENT_IN_APP_PURCHASE:
				return "i";
			case BK_EVENT_SESSION:
				return "s";
			case BK_EVENT_LOCATION:
				return "l";
			default:
				return "a";
		}
	}
}

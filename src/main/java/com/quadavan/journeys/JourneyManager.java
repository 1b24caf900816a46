package com.quadavan.journeys;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.quadavan.QuadaVanCore;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.ContentStore;
import com.quadavan.ruleengine.BkJsEngine;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.UiUtils;
import com.squareup.duktape.Duktape;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The journeys: the stored campaigns that carry a journey id, taken step by step. The journey
 * script (assets/bkjourneys.js) runs in the given Duktape; events and user info changes are
 * handed to it, and findJourney gives the current step for an activity type and event.
 */
public class JourneyManager {
	private static final String[] COLUMNS = {"ActID", "CampaignID", "ActType", "ActStatus", "journeyId", "ActivityData"};

	private final Duktape duktape;
	private Script script;

	/** The functions of the journey script's global object "Journeys". */
	interface Script {
		void onEvent(String eventJson);

		void onUserInfo(String fieldsJson);

		String find(String rowsJson, double activityType, String eventName);
	}

	public JourneyManager(Duktape duktape) {
		this.duktape = duktape;
	}

	/** An event as {"type","subtype","timer","params"}. */
	public synchronized void processEvent(String eventJson) {
		if (script() != null) {
			script.onEvent(eventJson);
		}
	}

	/** Changed user info fields: [{"k","ft","v","t"}]. */
	public synchronized void onUserInfoChanged(String userInfoJsonArray) {
		if (script() != null) {
			script.onUserInfo(userInfoJsonArray);
		}
	}

	/** The current step of a journey for that activity type and event, or null. */
	public synchronized Journey findJourney(int activityType, String eventName) {
		if (script() == null) {
			return null;
		}
		final JSONArray rows = new JSONArray();
		new ContentStore(QuadaVanCore.getContext()).fetchInboxMessages(QuadaVanCore.getInstance().appUid, -1,
				new DbCallback() {
					@Override
					public void onResult(ArrayList<ContentValues> result, byte status, int id) {
						for (int i = 0; result != null && i < result.size(); i++) {
							JSONObject row = new JSONObject();
							for (String column : COLUMNS) {
								try {
									row.put(column, result.get(i).getAsString(column));
								} catch (JSONException e) {
									// not reached: the key is not null
								}
							}
							rows.put(row);
						}
					}
				});
		String found = script.find(rows.toString(), activityType, eventName == null ? "" : eventName);
		if (TextUtils.isEmpty(found)) {
			return null;
		}
		try {
			JSONObject step = new JSONObject(found);
			return new Journey(step.getString("type"), step.getString("status"),
					UiUtils.concat(step.getString("ActID"), step.getString("CampaignID")));
		} catch (JSONException e) {
			return null;
		}
	}

	/** The journey script, loaded on first use; null when it cannot be. */
	private Script script() {
		if (script == null) {
			try {
				Context context = QuadaVanCore.getContext();
				duktape.evaluate(BkJsEngine.readScript(context, "bkjourneys.js"), "bkjourneys.js");
				script = duktape.get("Journeys", Script.class);
			} catch (Exception e) {
				BKUtilLogger.showErrorLog("bk_test", "journeys not loaded: " + e);
			}
		}
		return script;
	}

	/** The current step of a journey: its type ("i": shown in the app), status ("active" or "waiting") and activity id. */
	public static class Journey {
		private final String type;
		private final String status;
		private final String activityId;

		Journey(String type, String status, String activityId) {
			this.type = type;
			this.status = status;
			this.activityId = activityId;
		}

		public String getType() {
			return type;
		}

		public String getStatus() {
			return status;
		}

		public String getActivityId() {
			return activityId;
		}
	}
}

package com.quadavan.testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quadavan.QuadaVan;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BKCampaignActivity;
import com.quadavan.callback.BKActivityCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The campaign screens in the SDK tests: the screen a getActivity request started, its views,
 * what the app's activity callback heard and the activity events the stand-in server received.
 */
public final class Screens {

	private Screens() {
	}

	/** getActivity for that type and event, then the campaign screen the presenter started, shown. */
	public static ActivityController<BKCampaignActivity> show(SdkStart sdk, BKActivityTypes type, String event,
			BKActivityCallback callback) {
		QuadaVan.getBKInstance().getActivity(sdk.activity, type, event, callback);
		Intent intent = shadowOf(sdk.app).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		return Robolectric.buildActivity(BKCampaignActivity.class, intent).setup();
	}

	/** The shown views of that type under root, in layout order. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root) && root.isShown()) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	public static <T extends View> List<T> find(Activity screen, Class<T> type) {
		return find(screen.getWindow().getDecorView(), type);
	}

	/** The first shown view of that type whose text is text. */
	public static <T extends TextView> T withText(Activity screen, Class<T> type, String text) {
		for (T view : find(screen, type)) {
			if (text.contentEquals(view.getText())) {
				return view;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	public static TextView text(Activity screen, String text) {
		return withText(screen, TextView.class, text);
	}

	public static Button button(Activity screen, String label) {
		return withText(screen, Button.class, label);
	}

	/** Clicks view, or the first view under it that takes clicks, and lets the SDK's work finish. */
	public static void tap(View view) {
		View target = clickable(view);
		assertNotNull("nothing to click in " + view, target);
		assertTrue(target.performClick());
		SdkStart.idle();
	}

	private static View clickable(View view) {
		if (view.hasOnClickListeners()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = clickable(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The event for that activity the server received: an activity event (EventSender) with that
	 * subType (-1: none), or the params of an analytics activity event of that subType.
	 */
	public static JSONObject activityEvent(StubServer server, String activityId, int subType) {
		JSONArray events;
		try {
			events = server.state().getJSONArray("events");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		for (int i = 0; i < events.length(); i++) {
			JSONObject body = events.optJSONObject(i).optJSONObject("body");
			JSONArray batch = body == null ? null : body.optJSONArray("events");
			if (body != null && batch == null && activityId.equals(body.optString("activityId"))
					&& body.optInt("subType", -1) == subType) {
				return body;
			}
			for (int j = 0; batch != null && j < batch.length(); j++) {
				JSONObject params = batch.optJSONObject(j).optJSONObject("params");
				if (params != null && activityId.equals(params.optString("activityId"))
						&& batch.optJSONObject(j).optInt("subType") == subType) {
					return params;
				}
			}
		}
		return null;
	}

	/**
	 * What the app's activity callback heard, in order ("created TYPE", "destroyed TYPE",
	 * "skipped TYPE", "error CODE"); the params of the last performed action apart.
	 */
	public static final class Recorder implements BKActivityCallback {
		public final List<String> log = new ArrayList<>();
		public Map<String, Object> performed;

		public String last() {
			return log.isEmpty() ? null : log.get(log.size() - 1);
		}

		@Override
		public void quadaVanActivityPerformedActionWithParams(BKActivityTypes type, Map<String, Object> params) {
			performed = params;
		}

		@Override
		public void onActivityCreated(BKActivityTypes type) {
			log.add("created " + type);
		}

		@Override
		public void onActivityDestroyed(BKActivityTypes type) {
			log.add("destroyed " + type);
		}

		@Override
		public void onActivityError(int errorCode) {
			log.add("error " + errorCode);
		}

		@Override
		public void onActivitySkipped(BKActivityTypes type) {
			log.add("skipped " + type);
		}
	}
}

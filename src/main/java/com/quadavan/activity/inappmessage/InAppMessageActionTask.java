/*
 * Runs a tapped in-app message button: doInBackground only stores the three execute() arguments,
 * and onPostExecute on the main thread starts the share chooser or a view intent for the element's
 * text. It then reports the action to the app's activity callback. Share is tried even with empty
 * text, a view intent only with non-empty text, and the callback is reached whether or not an
 * activity could be started.
 */
package com.quadavan.activity.inappmessage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.quadavan.activity.inappmessage.pojos.InAppCampaign;
import com.quadavan.activity.inappmessage.pojos.InAppElement;
import com.quadavan.activity.survey.SurveyActivityData;
import com.quadavan.activitymanager.ActivityPresenter;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.utils.BKUtilLogger;

import java.util.HashMap;

/**
 * Carries out an in-app message button: execute(actionType, trackingId, activityTypeValue).
 * Action 7 shares the button's text; any other action opens the button's text as a URL or deep link when it has one. The app
 * then hears quadaVanActivityPerformedActionWithParams with the action.
 */
public class InAppMessageActionTask extends AsyncTask<Object, Void, Void> {

	public static final int ACTION_SHARE = 7;

	private final Context context;
	private final InAppElement element;
	private final InAppCampaign campaign;
	private int actionType;
	private String trackingId;
	private int activityType;

	public InAppMessageActionTask(Context context, InAppElement element, SurveyActivityData listener, InAppCampaign campaign) {
		// Holds the application context; the intents below carry FLAG_ACTIVITY_NEW_TASK, which
		// starting from a non-Activity context needs.
		this.context = context.getApplicationContext();
		this.element = element;
		this.campaign = campaign;
	}

	@Override
	protected Void doInBackground(Object... params) {
		// The arguments must be Integer, String and Integer in that order; any other type fails
		// the cast.
		actionType = (Integer) params[0];
		trackingId = (String) params[1];
		activityType = (Integer) params[2];
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		String text = element.getText();
		try {
			if (actionType == ACTION_SHARE) {
				share(text);
			} else if (!TextUtils.isEmpty(text)) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (ActivityNotFoundException | IllegalArgumentException e) {
			BKUtilLogger.showErrorLog("bk", "No app handles the in-app action: " + text);
		}
		HashMap<String, Object> params = new HashMap<>();
		params.put("activityId", campaign.getMessage().getActivityId());
		params.put("campaignId", campaign.getMessage().getCampaignId());
		params.put("elementId", element.getElementId());
		params.put("actionType", actionType);
		params.put("url", text);
		// Only a share carries its tracking id.
		if (actionType == ACTION_SHARE) {
			params.put("trackingId", trackingId);
		}
		BKActivityCallback callback = ActivityPresenter.callback();
		if (callback != null) {
			// The raw int passed to execute() is turned back into its BKActivityTypes value for
			// the callback.
			callback.quadaVanActivityPerformedActionWithParams(BKActivityTypes.parse(activityType), params);
		}
	}

	private void share(String text) {
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain");
		context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}

package com.quadavan.apirequests;

import android.text.TextUtils;

import com.quadavan.activity.opinionpoll.pojos.OpinionPollData;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollOption;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * JSON of the campaign screens: the activity event a finished campaign sends, the poll results
 * the server returns and the rating campaign's stored data.
 */
public class ActivityJsonHelper {

	/**
	 * The activity event of a campaign: its ids, the device platform and, for a poll, the ids of
	 * the options the user picked ("selectedOptions").
	 */
	public JSONObject buildActivityJson(ActivityConfig config) {
		JSONObject json = new JSONObject();
		try {
			json.put("activityId", config.getActivityId());
			json.put("activityType", config.getActivityType().getValue());
			json.put("campaignId", config.getCampaignId());
			json.put("msgId", config.getMessageId());
			json.put("jeId", config.getJeId());
			json.put("allUsersFlag", config.getAllUsersFlag());
			if (!TextUtils.isEmpty(config.getJid())) {
				json.put("jid", config.getJid());
			}
			JSONObject platform = new JSONObject();
			platform.put("platform", DeviceInfo.platform);
			platform.put("version", DeviceInfo.getVersion());
			platform.put("deviceName", DeviceInfo.getDeviceName());
			json.put("platform", platform);
			OpinionPollData poll = config.getOpinionPollData();
			if (poll != null) {
				JSONArray selected = new JSONArray();
				for (OpinionPollOption option : poll.getOptions()) {
					if (option.selected) {
						selected.put(option.getId());
					}
				}
				json.put("selectedOptions", selected);
			}
		} catch (JSONException e) {
			BKUtilLogger.showErrorLog("bk_test", "activity json: " + e.getMessage());
		}
		return json;
	}

	/**
	 * Sets each option's vote count from the server's answer
	 * {"options":[{"id":"o1","count":3}, ...]} (an option left out has no votes). When the user's
	 * vote is already showing (state 1) it is counted on top.
	 */
	public void parsePollResults(Object response, OpinionPollData pollData, int selectedIndex) {
		try {
			JSONArray counts = new JSONObject(String.valueOf(response)).optJSONArray("options");
			if (counts == null) {
				return;
			}
			ArrayList<OpinionPollOption> options = pollData.getOptions();
			for (OpinionPollOption option : options) {
				option.setVoteCount(0);
				for (int i = 0; i < counts.length(); i++) {
					JSONObject count = counts.optJSONObject(i);
					if (count != null && option.getId().equals(count.optString("id"))) {
						option.setVoteCount(count.optInt("count"));
					}
				}
			}
			if (pollData.getState() == 1 && selectedIndex >= 0 && selectedIndex < options.size()) {
				OpinionPollOption voted = options.get(selectedIndex);
				voted.setVoteCount(voted.getVoteCount() + 1);
			}
		} catch (JSONException e) {
			BKUtilLogger.showErrorLog("bk_test", "poll results: " + e.getMessage());
		}
	}

	/**
	 * The rating campaign from its stored data (keys as RatingData's setters, e.g. "ratingQuestion",
	 * "minRating": the lowest rating that is not asked for feedback, "appStore", "appStoreUrl").
	 */
	public RatingData parseRatingData(JSONObject data) {
		RatingData rating = new RatingData();
		rating.setTitle(data.optString("title"));
		rating.setHeaderText(data.optString("headerText"));
		rating.setRatingQuestion(data.optString("ratingQuestion"));
		rating.setRedirectionText(data.optString("redirectionText"));
		rating.setHint(data.optString("hint"));
		rating.setAppStore(data.optBoolean("appStore"));
		rating.setAppStoreUrl(data.optString("appStoreUrl"));
		rating.setFullScreen(data.optBoolean("fullScreen"));
		int scale = data.optInt("ratingScale", 5);
		rating.setRatingScale(scale);
		rating.setMinRating(data.optInt("minRating", scale - 1));
		rating.setMaxRating(data.optInt("maxRating", scale));
		rating.setSubmitLabel(data.optString("submitLabel", "Submit"));
		rating.setCloseLabel(data.optString("closeLabel", "Not now"));
		rating.setSkippable(data.optBoolean("skippable", true));
		rating.setFeedbackMaxLength(data.optInt("feedbackMaxLength"));
		return rating;
	}
}

package com.quadavan.activitymanager;

import android.content.ContentValues;

import com.quadavan.activity.inappmessage.pojos.InAppCampaign;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollData;
import com.quadavan.activity.ratings.pojos.RatingData;
import com.quadavan.activity.survey.pojos.BKSurveyData;
import com.quadavan.activity.trivia.pojos.TriviaConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One campaign to show, read from its stored activity row: its ids, its type, its data JSON and
 * the payload parsed for its screen. The campaign screen keeps it as its activityDelegate.
 */
public class ActivityConfig {

	private final String activityId;
	private final String campaignId;
	private final String messageId;
	private final BKActivityTypes activityType;
	private final int allUsersFlag;
	private final String jid;
	private final String jeId;
	private final JSONObject activityData;
	private RatingData ratingData;
	private OpinionPollData opinionPollData;
	private BKSurveyData surveyData;
	private TriviaConfig triviaConfig;
	/** The in-app message, with its asset folder. */
	private InAppCampaign inAppCampaign;

	public ActivityConfig(ContentValues row) {
		activityId = row.getAsString("ActID");
		campaignId = row.getAsString("CampaignID");
		messageId = row.getAsString("MessageID");
		Integer type = row.getAsInteger("ActType");
		activityType = BKActivityTypes.parse(type == null ? 0 : type);
		Integer allUsers = row.getAsInteger("allUsers");
		allUsersFlag = allUsers == null ? 0 : allUsers;
		jid = row.getAsString("journeyId");
		jeId = row.getAsString("JeID");
		JSONObject data;
		try {
			data = new JSONObject(row.getAsString("ActivityData"));
		} catch (JSONException | NullPointerException e) {
			data = new JSONObject();
		}
		activityData = data;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public String getMessageId() {
		return messageId;
	}

	public BKActivityTypes getActivityType() {
		return activityType;
	}

	public int getAllUsersFlag() {
		return allUsersFlag;
	}

	/** The journey the campaign belongs to, if any. */
	public String getJid() {
		return jid;
	}

	public String getJeId() {
		return jeId;
	}

	/** First part of the key of this campaign's pending events: the activity id. */
	public String getKeyPrefix() {
		return activityId;
	}

	/** Second part of that key: the campaign id. */
	public String getKeySuffix() {
		return campaignId;
	}

	/** The stored campaign data; never null. */
	public JSONObject getActivityData() {
		return activityData;
	}

	public RatingData getRatingData() {
		return ratingData;
	}

	public void setRatingData(RatingData ratingData) {
		this.ratingData = ratingData;
	}

	public OpinionPollData getOpinionPollData() {
		return opinionPollData;
	}

	public void setOpinionPollData(OpinionPollData opinionPollData) {
		this.opinionPollData = opinionPollData;
	}

	public BKSurveyData getSurveyData() {
		return surveyData;
	}

	public void setSurveyData(BKSurveyData surveyData) {
		this.surveyData = surveyData;
	}

	public TriviaConfig getTriviaConfig() {
		return triviaConfig;
	}

	public void setTriviaConfig(TriviaConfig triviaConfig) {
		this.triviaConfig = triviaConfig;
	}

	public InAppCampaign getInAppCampaign() {
		return inAppCampaign;
	}

	public void setInAppCampaign(InAppCampaign inAppCampaign) {
		this.inAppCampaign = inAppCampaign;
	}
}

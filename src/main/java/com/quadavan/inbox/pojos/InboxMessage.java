/*
 * Holds one message's fields behind getters and setters, with no checks on any value. The two
 * counters start at 0, the activity list starts empty and every other field starts null.
 */
package com.quadavan.inbox.pojos;

import java.util.ArrayList;

/**
 * One inbox message (a campaign notification) with its activities, as stored in the Inbox and
 * Activities tables. The date is epoch seconds as text.
 */
public class InboxMessage {
	private String messageId;
	private String campaignId;
	private String campName;
	private String ruleId;
	private String journeyId;
	private String triviaId;
	/**
	 * Boxed Integers start at 0 so that reading them right away does not unbox a null.
	 */
	private Integer allUsers = 0;
	private Integer messageStatus = 0;
	private String title;
	/**
	 * Stored as text, not as a number, so callers parse it themselves.
	 */
	private String date;
	/**
	 * The list is handed out and taken in by reference, so a caller's changes to it show up in
	 * this message.
	 */
	private ArrayList<InboxActivity> activities = new ArrayList<>();

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getCampName() {
		return campName;
	}

	public void setCampName(String campName) {
		this.campName = campName;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public String getJourneyId() {
		return journeyId;
	}

	public void setJourneyId(String journeyId) {
		this.journeyId = journeyId;
	}

	public String getTriviaId() {
		return triviaId;
	}

	public void setTriviaId(String triviaId) {
		this.triviaId = triviaId;
	}

	public Integer getAllUsers() {
		return allUsers;
	}

	public void setAllUsers(Integer allUsers) {
		this.allUsers = allUsers;
	}

	public Integer getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(Integer messageStatus) {
		this.messageStatus = messageStatus;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public ArrayList<InboxActivity> getActivities() {
		return activities;
	}

	public void setActivities(ArrayList<InboxActivity> activities) {
		this.activities = activities;
	}

	@Override
	public String toString() {
		// Calls activities.size(), so this needs the activity list to be non-null.
		return "InboxMessage{" + messageId + ", campaign " + campaignId + ", " + activities.size() + " activities}";
	}
}

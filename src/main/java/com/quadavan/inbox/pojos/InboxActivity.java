package com.quadavan.inbox.pojos;

import java.util.ArrayList;

/**
 * One activity of an inbox message (not an Android Activity): its type is a BKActivityTypes value,
 * its data the activity JSON as text, and its tags one ActivityTags row each. The tags list is kept
 * as given, so later additions to it show here.
 */
public class InboxActivity {
	private String activityId;
	private String messageId;
	private String campaignId;
	private String name;
	private Integer type;
	private Integer status = 0;
	private String activityData;
	private ArrayList<String> tags = new ArrayList<>();

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getActivityData() {
		return activityData;
	}

	public void setActivityData(String activityData) {
		this.activityData = activityData;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}
}

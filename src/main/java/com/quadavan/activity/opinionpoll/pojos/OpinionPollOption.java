package com.quadavan.activity.opinionpoll.pojos;

import org.json.JSONObject;

/**
 * One answer of an opinion poll and its vote count.
 */
public class OpinionPollOption {

	/** Whether the user has picked this option. */
	public boolean selected;
	private final String id;
	private final String text;
	private int voteCount;

	public OpinionPollOption(JSONObject json) {
		id = json.optString("id");
		text = json.optString("text");
		voteCount = json.optInt("voteCount");
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}
}

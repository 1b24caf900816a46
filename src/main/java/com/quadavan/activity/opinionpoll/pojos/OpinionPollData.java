package com.quadavan.activity.opinionpoll.pojos;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An opinion poll campaign: the question, its options and how the poll and its results show.
 * Built from the campaign's stored data JSON (keys as the getters, e.g. "question", "options",
 * "graphType", "thanksMessage", "fullScreen", "skipEnabled").
 */
public class OpinionPollData {

	/** Colours of the results chart when the app's UI preferences give fewer than four. */
	public static int[] defaultGraphColors = {0xFF50C7FF, 0xFFFF7043, 0xFF66BB6A, 0xFFFFCA28, 0xFFAB47BC, 0xFF8D6E63};

	private final String question;
	private final ArrayList<OpinionPollOption> options = new ArrayList<>();
	private final int graphType;
	private final String submitButtonText;
	private final String skipButtonText;
	private final String thanksMessage;
	private final boolean fullScreenConfigured;
	private final boolean extendedBottom;
	private final boolean roundedButton;
	private final boolean skipEnabled;
	private boolean fullScreen;
	/** 0 not answered, 1 voted (results showing), 2 done. */
	private int state;

	public OpinionPollData(JSONObject json) {
		question = json.optString("question");
		JSONArray optionsJson = json.optJSONArray("options");
		for (int i = 0; optionsJson != null && i < optionsJson.length(); i++) {
			JSONObject option = optionsJson.optJSONObject(i);
			if (option != null) {
				options.add(new OpinionPollOption(option));
			}
		}
		graphType = json.optInt("graphType");
		submitButtonText = json.optString("submitButtonText", "Submit");
		skipButtonText = json.optString("skipButtonText", "Done");
		thanksMessage = json.optString("thanksMessage");
		fullScreenConfigured = json.optBoolean("fullScreen");
		fullScreen = fullScreenConfigured;
		extendedBottom = json.optBoolean("extendedBottom");
		roundedButton = json.optBoolean("roundedButton");
		skipEnabled = json.optBoolean("skipEnabled", true);
	}

	public String getQuestion() {
		return question;
	}

	public ArrayList<OpinionPollOption> getOptions() {
		return options;
	}

	/** 0 bar chart, 1 pie chart. */
	public int getGraphType() {
		return graphType;
	}

	public String getSubmitButtonText() {
		return submitButtonText;
	}

	public String getSkipButtonText() {
		return skipButtonText;
	}

	/** Never null; empty means no thank-you screen. */
	public String getThanksMessage() {
		return thanksMessage;
	}

	public boolean isFullScreenConfigured() {
		return fullScreenConfigured;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public boolean hasExtendedBottom() {
		return extendedBottom;
	}

	public boolean hasRoundedButton() {
		return roundedButton;
	}

	public boolean isSkipEnabled() {
		return skipEnabled;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isOptionSelected() {
		for (OpinionPollOption option : options) {
			if (option.selected) {
				return true;
			}
		}
		return false;
	}
}

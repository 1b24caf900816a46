package com.quadavan.activity.inappmessage.pojos;

import com.quadavan.core.util.JsonUtils;
import com.quadavan.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The in-app message of a campaign, read from its stored data JSON (keys as the getters:
 * "layoutType", "fullScreen", "showCloseButton", "roundedCorners", "buttonStyle", "frameColor",
 * "backgroundImageName", "backgroundImageUrl", "localizedTexts", "expertOptions", "sections").
 * Its images are looked up in the campaign's asset folder first.
 */
public class InAppMessage {

	private final JSONObject data;
	private final String activityId;
	private final String campaignId;
	private final String messageId;
	private final String assetDirectory;
	private final ArrayList<InAppSection> sections = new ArrayList<>();
	private final Map<String, Object> localizedTexts;
	/** Values of the "@..." placeholders in the texts. */
	private final Map<String, Object> placeholders;

	public InAppMessage(JSONObject data, String activityId, String campaignId, String messageId, String assetDirectory) {
		this.data = data;
		this.activityId = activityId;
		this.campaignId = campaignId;
		this.messageId = messageId;
		this.assetDirectory = assetDirectory;
		JSONArray array = data.optJSONArray("sections");
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				sections.add(new InAppSection(array.optJSONObject(i)));
			}
		}
		localizedTexts = toMap(data.optJSONObject("localizedTexts"));
		placeholders = toMap(data.optJSONObject("expertOptions"));
	}

	private static Map<String, Object> toMap(JSONObject json) {
		try {
			return json == null ? null : JsonUtils.toMap(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The text with each "@key" of the campaign's placeholders replaced by its value ("" for null). */
	public String resolvePlaceholders(String text) {
		return UiUtils.replacePlaceholders(text, placeholders);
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

	public String getAssetDirectory() {
		return assetDirectory;
	}

	public String getBackgroundImageName() {
		return data.optString("backgroundImageName");
	}

	public String getBackgroundImageUrl() {
		return data.optString("backgroundImageUrl");
	}

	public String getFrameColor() {
		return data.optString("frameColor");
	}

	public ArrayList<InAppSection> getSections() {
		return sections;
	}

	/** 1 to 10. */
	public int getLayoutType() {
		return data.optInt("layoutType", 1);
	}

	public int getShowCloseButton() {
		return data.optInt("showCloseButton", 1);
	}

	public int getFullScreen() {
		return data.optInt("fullScreen");
	}

	public int getButtonStyle() {
		return data.optInt("buttonStyle");
	}

	public int getRoundedCorners() {
		return data.optInt("roundedCorners");
	}

	/** Texts in the fetched locale: "title", "desc", "btn-1", "btn-2"; null when none. */
	public Map<String, Object> getLocalizedTexts() {
		return localizedTexts;
	}
}

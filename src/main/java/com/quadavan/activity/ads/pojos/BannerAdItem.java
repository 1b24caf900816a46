package com.quadavan.activity.ads.pojos;

import org.json.JSONObject;

import java.io.File;

/**
 * One image of a banner or custom ad placement, read from the campaign's "ads" array:
 * "imageName" (a file of the campaign's asset folder), "imageUrl" (where it is fetched when the
 * folder lacks it) and "actionUrl" (what a tap reports).
 */
public class BannerAdItem {

	private final String imagePath;
	private final String imageUrl;
	private final String actionUrl;

	public BannerAdItem(JSONObject json, String assetDirectory) {
		imagePath = assetDirectory + File.separator + json.optString("imageName");
		imageUrl = json.optString("imageUrl");
		actionUrl = json.optString("actionUrl");
	}

	/** The image to show: the asset file when present, else its URL. */
	public String getImageUri() {
		File file = new File(imagePath);
		return file.isFile() ? "file://" + file.getPath() : imageUrl;
	}

	public String getActionUrl() {
		return actionUrl;
	}
}

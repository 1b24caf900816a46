package com.quadavan.activity.inappmessage.pojos;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A horizontal band of an in-app message: its place ("order"), its share of the message height
 * in percent ("heightRatio") and its elements.
 */
public class InAppSection {

	private final int order;
	private final double heightRatio;
	private final ArrayList<InAppElement> elements = new ArrayList<>();

	public InAppSection(JSONObject json) {
		order = json.optInt("order");
		heightRatio = json.optDouble("heightRatio", 0);
		JSONArray array = json.optJSONArray("elements");
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				elements.add(new InAppElement(array.optJSONObject(i)));
			}
		}
	}

	public int getOrder() {
		return order;
	}

	public double getHeightRatio() {
		return heightRatio;
	}

	public ArrayList<InAppElement> getElements() {
		return elements;
	}
}

package com.quadavan.activity.inappmessage.pojos;

import org.json.JSONObject;

/**
 * One element of an in-app message section, read from its JSON (keys as the getters): type 1
 * image, 2 title, 3 description, 4 button. A button's "text" is its action payload (URL, deep
 * link or share text), its "label" the caption; sizes and margins are percents of the section.
 */
public class InAppElement {

	private final JSONObject json;
	private String text;

	public InAppElement(JSONObject json) {
		this.json = json;
		text = json.optString("text");
	}

	public int getType() {
		return json.optInt("type");
	}

	public String getElementId() {
		return json.optString("elementId");
	}

	/** 7 = share; any other action opens the element's text when it is a URL or deep link. */
	public int getActionType() {
		return json.optInt("actionType");
	}

	/** 1 close, 2 skip, 3 don't show again; other values close. */
	public int getDismissAction() {
		return json.optInt("dismissAction");
	}

	public int getButtonIndex() {
		return json.optInt("buttonIndex");
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLabel() {
		return json.optString("label");
	}

	public String getImageName() {
		return json.optString("imageName");
	}

	public String getImageUrl() {
		return json.optString("imageUrl");
	}

	public String getTextColor() {
		return json.optString("textColor");
	}

	public String getBackgroundColor() {
		return json.optString("backgroundColor");
	}

	public int getGradientFlag() {
		return json.optInt("gradientFlag");
	}

	/** 1 = plain text in the element's colour; otherwise the label is HTML. */
	public int getTextMode() {
		return json.optInt("textMode");
	}

	public double getHeightPercent() {
		return json.optDouble("heightPercent", 100);
	}

	public double getWidthPercent() {
		return json.optDouble("widthPercent", 100);
	}

	public double getMarginLeft() {
		return json.optDouble("marginLeft", 0);
	}

	public double getMarginRight() {
		return json.optDouble("marginRight", 0);
	}

	public double getMarginTop() {
		return json.optDouble("marginTop", 0);
	}

	public double getMarginBottom() {
		return json.optDouble("marginBottom", 0);
	}

	public Object getTextSize() {
		return json.opt("textSize");
	}

	public Object getTextStyle() {
		return json.opt("textStyle");
	}

	public Object getTextFormat() {
		return json.opt("textFormat");
	}

	public Object getStyle() {
		return json.opt("style");
	}
}

package com.quadavan.activity.inappmessage;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quadavan.activity.DensityUtils;
import com.quadavan.activity.inappmessage.pojos.InAppCampaign;
import com.quadavan.activity.inappmessage.pojos.InAppMessage;

import com.quadavan.utils.UiUtils;

import org.json.JSONObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Applies an in-app message element's text settings to its view.
 */
public final class InAppMessageStyler {

	private static final float DEFAULT_TEXT_SIZE_SP = 14f;
	private static final Pattern TEXT_ALIGN = Pattern.compile("text-align:\\s*(\\w+)");

	private InAppMessageStyler() {
	}

	/** The element's text size in sp: a number or numeric text, else 14. */
	public static float parseTextSize(Object textSize, Context context) {
		try {
			float size = Float.parseFloat(String.valueOf(textSize).trim());
			return size > 0 ? size : DEFAULT_TEXT_SIZE_SP;
		} catch (NumberFormatException e) {
			return DEFAULT_TEXT_SIZE_SP;
		}
	}

	/** "bold", "italic" and "underline" in any combination, or a Typeface style number. */
	public static void applyTextStyle(Object textStyle, TextView view) {
		if (textStyle == null || textStyle == JSONObject.NULL) {
			return;
		}
		int style = Typeface.NORMAL;
		if (textStyle instanceof Number) {
			style = ((Number) textStyle).intValue() & Typeface.BOLD_ITALIC;
		} else {
			String value = textStyle.toString().toLowerCase(Locale.US);
			if (value.contains("bold")) {
				style |= Typeface.BOLD;
			}
			if (value.contains("italic")) {
				style |= Typeface.ITALIC;
			}
			if (value.contains("underline")) {
				view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			}
		}
		view.setTypeface(view.getTypeface(), style);
	}

	/**
	 * Aligns the text: "left"/"start", "center" or "right"/"end", from the element's format or
	 * else from a "text-align" in the text itself.
	 */
	public static void applyTextFormat(Object textFormat, TextView view, String text) {
		String align = textFormat == null || textFormat == JSONObject.NULL ? null : textFormat.toString();
		if ((align == null || align.isEmpty()) && text != null) {
			Matcher matcher = TEXT_ALIGN.matcher(text);
			align = matcher.find() ? matcher.group(1) : null;
		}
		if (align == null) {
			return;
		}
		switch (align.toLowerCase(Locale.US)) {
			case "left":
			case "start":
				view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				break;
			case "right":
			case "end":
				view.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
				break;
			case "center":
				view.setGravity(Gravity.CENTER);
				break;
			default:
				break;
		}
	}

	/** An element style object: "padding" (dp on every side) and "maxLines". */
	public static void applyElementStyle(Context context, TextView view, Object style) {
		if (!(style instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) style;
		if (json.has("padding")) {
			int padding = (int) DensityUtils.dpToPx((float) json.optDouble("padding", 0), context);
			view.setPadding(padding, padding, padding, padding);
		}
		if (json.optInt("maxLines") > 0) {
			view.setMaxLines(json.optInt("maxLines"));
		}
	}

	/**
	 * The id a share of this message is tracked by: the campaign's activity id + campaign id.
	 */
	public static String buildTrackingId(View mainView, InAppCampaign campaign, int buttonSectionHeight) {
		InAppMessage message = campaign.getMessage();
		return UiUtils.concat(message.getActivityId(), message.getCampaignId());
	}
}

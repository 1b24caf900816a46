/*
 * Builds the on-screen frame for an in-app message campaign and routes button presses to actions,
 * analytics events and status updates. The constructor reads the campaign from an ActivityConfig
 * and runs getImageUrls, which sorts the sections and records the icon image name, fallback URL
 * and button count. It then builds the view tree: a centred outer layout, sized content sections
 * stacked vertically over a background image view, an optional circular icon and an optional close
 * button. Layout type, button section height and tracking ID live in shared fields that the
 * builders and click listeners read later. Button clicks go through ActionHandler, which starts
 * the action task, sends events and updates the campaign status.
 */
package com.quadavan.activity.inappmessage.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quadavan.BKProperties;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.R;
import com.quadavan.activity.DensityUtils;
import com.quadavan.activity.badges.LocalizedActivity;
import com.quadavan.activity.inappmessage.InAppMessageActionTask;
import com.quadavan.activity.inappmessage.InAppMessageStyler;
import com.quadavan.activity.inappmessage.pojos.InAppCampaign;
import com.quadavan.activity.inappmessage.pojos.InAppElement;
import com.quadavan.activity.inappmessage.pojos.InAppMessage;
import com.quadavan.activity.inappmessage.pojos.InAppSection;
import com.quadavan.activity.survey.SurveyActivityData;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.InAppStatusUpdater;
import com.quadavan.apirequests.EventSender;
import com.quadavan.uicomponents.BkGifView;
import com.quadavan.uicomponents.RoundedLinearLayout;
import com.quadavan.uicomponents.TopRoundedLinearLayout;
import com.quadavan.utils.AnimationConstants;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.ColorUtils;
import com.quadavan.utils.DeviceInfo;
import com.quadavan.utils.DeviceUtils;
import com.quadavan.utils.TextViewUtils;
import com.quadavan.utils.UiUtils;
import com.quadavan.utils.ViewAnimator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessageFrame extends RelativeLayout {

	/**
	 * Campaign taken from the ActivityConfig; every builder reads its message, sections and
	 * elements.
	 */
	private InAppCampaign activityData;
	/**
	 * Created once per frame in the full constructor; every button click is routed through it.
	 */
	private ActionHandler actionHandler;
	private List<String> imageUrls;
	/**
	 * Replaced on every button click with a value from InAppMessageStyler.buildTrackingId, then
	 * passed to the action task.
	 */
	public String trackingId = "";
	/**
	 * Stays 1 until buildSuperLayout copies the message's layout type, so builders that run before
	 * that see 1.
	 */
	private int layoutType = 1;
	/**
	 * Image file name of the last type-1 element found by getImageUrls; buildSection and
	 * buildImageView use it whatever element they are drawing.
	 */
	private String imageName = "";
	/**
	 * Remote image URL paired with imageName, used when the local asset file is missing.
	 */
	private String fallbackImageUrl = "";
	/**
	 * Count of type-4 (button) elements, filled in by getImageUrls.
	 */
	private int buttonCount = 0;
	private SurveyActivityData callback;
	private ActivityConfig activityConfig;
	/**
	 * Height in pixels of the last button element built by buildSection; it shortens the
	 * background view and goes into the tracking ID.
	 */
	private int buttonSectionHeight = 0;
	/**
	 * Content view from buildContentLayout, kept so click handlers can pass it to buildTrackingId.
	 */
	private View mainView;

	/**
	 * Collects the activity, campaign, element, message and journey identifiers, the action type
	 * under key reT, the all-users flag and a nested platform object. jid is added only when it is
	 * non-empty, and localeCode only when the campaign is a LocalizedActivity. The object is
	 * created before any put, so if a put throws JSONException a partly filled object is returned
	 * after the error is logged.
	 */
	protected static JSONObject buildEventJson(InAppElement element, InAppCampaign data, int allUsersFlag, String jid, String jeid) {
		JSONObject eventJson = null;
		try {
			eventJson = new JSONObject();
			eventJson.put("activityId", data.getMessage().getActivityId());
			eventJson.put("activityType", BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue());
			eventJson.put("campaignId", data.getMessage().getCampaignId());
			eventJson.put("elementId", element.getElementId());
			eventJson.put("reT", element.getActionType());
			eventJson.put("msgId", data.getMessage().getMessageId());
			eventJson.put("jeId", jeid);
			eventJson.put("allUsersFlag", allUsersFlag);
			if (!TextUtils.isEmpty(jid)) {
				eventJson.put("jid", jid);
			}
			JSONObject p = new JSONObject();
			p.put("platform", DeviceInfo.platform);
			p.put("version", DeviceInfo.getVersion());
			p.put("deviceName", DeviceInfo.getDeviceName());
			eventJson.put("platform", p);
			if (data instanceof LocalizedActivity) {
				eventJson.put("localeCode", ((LocalizedActivity) data).getLocale());
			}
		} catch (JSONException e) {
			BKUtilLogger.showErrorLog("bk_test", "Json exception");
		}
		return eventJson;
	}

	/**
	 * Leaves every field at its default and adds no child views, so actionHandler and activityData
	 * stay null.
	 */
	public InAppMessageFrame(Context context) {
		super(context);
	}

	/**
	 * Order matters here: getImageUrls must run before buildSuperLayout because it sets imageName,
	 * fallbackImageUrl and buttonCount, which the section and icon builders read while building
	 * views.
	 */
	public InAppMessageFrame(Context context, ActivityConfig inAppActivityConfig, SurveyActivityData callback) {
		super(context);
		this.callback = callback;
		this.activityConfig = inAppActivityConfig;
		this.activityData = activityConfig.getInAppCampaign();
		actionHandler = new ActionHandler(this);
		this.imageUrls = getImageUrls();
		addView(buildSuperLayout(imageUrls));
	}

	/**
	 * Orders sections by ascending getOrder; equal orders compare as 0, so Collections.sort, being
	 * stable, keeps such sections in their list order.
	 */
	private Comparator<? super InAppSection> getComparator(final ArrayList<InAppSection> sections) {
		return new Comparator<InAppSection>() {
			public int compare(InAppSection left, InAppSection right) {
				if (left.getOrder() == right.getOrder()) {
					return 0;
				} else if (left.getOrder() > right.getOrder()) {
					return 1;
				} else {
					return -1;
				}
			}
		};
	}

	/**
	 * Holds the frame only weakly and reads its activityConfig when an action runs, to get the
	 * all-users flag and journey IDs for the event.
	 */
	private class ActionHandler {

		private final WeakReference<InAppMessageFrame> frame;

		public ActionHandler(InAppMessageFrame frameRef) {
			this.frame = new WeakReference<InAppMessageFrame>(frameRef);
		}

		/**
		 * Resolves placeholders in the element text and stores the result back on the element,
		 * then starts InAppMessageActionTask with the action type, tracking ID and activity type.
		 * After that it sends the event and applies the element's dismiss action to the campaign
		 * status.
		 */
		public void performAction(final InAppElement element, Context context, final InAppCampaign activityData,
				final SurveyActivityData callback, String trackingId) {
			InAppMessage message = activityData.getMessage();
			element.setText(message.resolvePlaceholders(element.getText()));
			new InAppMessageActionTask(context, element, callback, activityData).execute(element.getActionType(), trackingId,
					BKActivityTypes.ACTIVITY_IN_APP_MESSAGE.getValue());
			InAppMessageFrame f = frame.get();
			JSONObject eventJson = InAppMessageFrame.buildEventJson(element, activityData,
					f.activityConfig.getAllUsersFlag(), f.activityConfig.getJid(), f.activityConfig.getJeId());
			// Share actions and dismiss action 2 skip the plain event; for dismiss action 2 the
			// skipped sub-type event below is sent instead.
			if (element.getActionType() != InAppMessageActionTask.ACTION_SHARE &&
					element.getDismissAction() != 2) {
				new EventSender(context).sendEvent(eventJson);
			} else {
				BKUtilLogger.showInfoLog("bk_test", "Action type share");
			}
			final String activityId = message.getActivityId();
			final String campaignId = message.getCampaignId();

			// Dismiss action 1 and any unknown value update the status with false, 2 sends a
			// skipped sub-type event and updates with true, and 3 sends a don't-show-again
			// sub-type event and marks the campaign hidden.
			switch (element.getDismissAction()) {
			case 1: {
				new InAppStatusUpdater(context).updateStatus(activityId, campaignId, false);
				break;
			}
			case 2: {
				new EventSender(context).sendSubTypeEvent(eventJson, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_SKIPPED);
				new InAppStatusUpdater(context).updateStatus(activityId, campaignId, true);
				break;
			}
			case 3: {
				new EventSender(context).sendSubTypeEvent(eventJson, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_DONT_SHOW_AGAIN);
				new InAppStatusUpdater(context).markAsHidden(activityId, campaignId);
				break;
			}
			default:
				new InAppStatusUpdater(context).updateStatus(activityId, campaignId, false);
				break;
			}
		}
	}

	/**
	 * Returns two file URLs: the message background image in the asset directory, then the image
	 * of the last type-1 element seen. It sorts the section list from getSections in place as a
	 * side effect. If no type-1 element exists, imageName stays empty and the second URL ends at
	 * the directory separator.
	 */
	private List<String> getImageUrls() {
		List<String> urls = new ArrayList<>();
		urls.add("file://" + activityData.getMessage().getAssetDirectory() + File.separator + activityData.getMessage().getBackgroundImageName());
		ArrayList<InAppSection> sections = activityData.getMessage().getSections();
		Collections.sort(sections, getComparator(sections));
		for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
			InAppSection section = sections.get(sectionIndex);
			for (int elementIndex = 0; elementIndex < section.getElements().size(); elementIndex++) {
				InAppElement element = section.getElements().get(elementIndex);
				// A later type-1 element overwrites an earlier one, so only the last image in
				// section order is kept.
				if (element.getType() == 1) {
					imageName = element.getImageName();
					fallbackImageUrl = element.getImageUrl();
				}
				if (element.getType() == 4) {
					buttonCount++;
				}
			}
		}
		urls.add("file://" + activityData.getMessage().getAssetDirectory() + File.separator + imageName);
		return urls;
	}

	/**
	 * Copies the layout type into the field before building content, because buildSection branches
	 * on layoutType. It gives the outer layout the main layout ID so the close button can be
	 * placed relative to it.
	 */
	private RelativeLayout buildSuperLayout(List<String> images) {
		InAppMessage message = activityData.getMessage();
		layoutType = message.getLayoutType();
		LayoutParams layoutParameters = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout superLayout = new RelativeLayout(getContext());
		superLayout.setContentDescription("superLayout");
		superLayout.setLayoutParams(layoutParameters);
		superLayout.setId(R.id.IAM_ID_MAIN_LAYOUT);
		layoutParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainView = buildContentLayout(images, message);
		superLayout.addView(mainView);
		// The close button is added only when the message flag is exactly 1.
		if (message.getShowCloseButton() == 1) {
			superLayout.addView(createCloseButton());
		}
		return superLayout;
	}

	/**
	 * Multiplies and divides in int before widening, so the fraction is dropped: percentOf(15,
	 * 333) gives 4995 / 100 = 49, returned as 49.0.
	 */
	private float percentOf(int percent, int value) {
		return (percent * value) / 100;
	}

	/**
	 * Lays out one section's elements side by side in a horizontal, centred row. Element sizes and
	 * margins are percentages of the section width and height. Types 1, 2, 3 and 4 become an
	 * image, a title text, a scrolling description and a button; elements of any other type are
	 * skipped.
	 */
	private View buildSection(int sectionWidth, ArrayList<InAppElement> elements, int sectionHeight, List<String> imageUrls) {
		LinearLayout sectionLayout = new LinearLayout(getContext());
		sectionLayout.setOrientation(LinearLayout.HORIZONTAL);
		sectionLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		sectionLayout.setLayoutParams(params);
		for (int elementIndex = 0; elementIndex < elements.size(); elementIndex++) {
			InAppElement element = elements.get(elementIndex);
			// Example: section height 300 with 50 percent gives 150.0, and width 800 with 25
			// percent gives 200.0.
			double sectionElementHeight = (sectionHeight * element.getHeightPercent()) / 100.0;
			double sectionElementWidth = (sectionWidth * element.getWidthPercent()) / 100.0;
			BigDecimal sectionElementHeightDecimal = new BigDecimal(sectionElementHeight);
			sectionElementHeightDecimal.setScale(2, BigDecimal.ROUND_CEILING);
			BKUtilLogger.showDebugLog("bk_test",
					"section height:" + sectionElementHeightDecimal + " section element type:" + element.getType() + " section width: " + sectionElementWidth);
			// This is the default width and height; each element type below may swap in other
			// params.
			LinearLayout.LayoutParams sectionElementParams = new LinearLayout.LayoutParams((int) sectionElementWidth, (int) sectionElementHeightDecimal.floatValue());
			// Left and right margins are percentages of the section width, and top and bottom
			// margins are percentages of the section height.
			float sectionElementMarginLeft = percentOf((int) element.getMarginLeft(), sectionWidth);
			float sectionElementMarginRight = percentOf((int) element.getMarginRight(), sectionWidth);
			float sectionElementMarginTop = percentOf((int) element.getMarginTop(), sectionHeight);
			float sectionElementMarginBottom = percentOf((int) element.getMarginBottom(), sectionHeight);
			InAppMessage message = activityData.getMessage();
			if (element.getType() == 1) {
				ImageView imageView = new AppCompatImageView(getContext());
				// Layout 9 fills the section, and layout 8 matches the width and takes the row
				// params' height. Otherwise the image becomes a square of the smaller side: with
				// 150 high and 200 wide, a layout other than 7 gives 150 by 150, and a
				// taller-than-wide box uses its width.
				if (layoutType == 9) {
					sectionElementParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				} else if (layoutType == 8) {
					sectionElementParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, params.height);
				} else if (sectionElementHeight > sectionElementWidth) {
					sectionElementParams = new LinearLayout.LayoutParams((int) sectionElementWidth, (int) sectionElementWidth);
				} else if (layoutType != 7 && layoutType != 9) {
					sectionElementParams = new LinearLayout.LayoutParams((int) sectionElementHeight, (int) sectionElementHeight);
				}
				// Only layouts 2 and 3 add a side margin to the image, on the left and right side
				// respectively.
				if (layoutType == 2) {
					sectionElementParams.setMargins((int) sectionElementMarginLeft, 0, 0, 0);
				} else if (layoutType == 3) {
					sectionElementParams.setMargins(0, 0, (int) sectionElementMarginRight, 0);
				}
				BKUtilLogger.devD("sectionElementParams :" + sectionElementParams.width + ", height : " + sectionElementParams.height);
				imageView.setLayoutParams(sectionElementParams);
				String imageUrl = "";
				// Prefers the downloaded asset file and falls back to the remote URL when the file
				// is absent.
				String fileName = message.getAssetDirectory() + File.separator + this.imageName;
				File f = new File(fileName);
				if (f.exists()) {
					imageUrl = "file://" + fileName;
				} else {
					imageUrl = this.fallbackImageUrl;
				}
				loadImage(getContext(), imageUrl, imageView, false);
				// FIT_XY stretches the image to the computed box, so the box shape decides the
				// aspect ratio.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				sectionLayout.addView(imageView);
			} else if (element.getType() == 3) {
				// The description text is wrapped in a ScrollView so long text scrolls inside its
				// section instead of being cut off.
				ScrollView descScrollView = new ScrollView(getContext());
				RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				scrollParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				descScrollView.setLayoutParams(scrollParams);
				TextView descTextView = new TextView(getContext());
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				// Layout 4 drops the top spacing and layout 5 drops top and bottom; other layouts
				// apply all four percentage margins, both as margins and as padding.
				if (layoutType == 4) {
					sectionElementParams.setMargins((int) sectionElementMarginLeft, 0, (int) sectionElementMarginRight, (int) sectionElementMarginBottom);
					descTextView.setPadding((int) sectionElementMarginLeft, 0, (int) sectionElementMarginRight, (int) sectionElementMarginBottom);
				} else if (layoutType == 5) {
					sectionElementParams.setMargins((int) sectionElementMarginLeft, 0, (int) sectionElementMarginRight, 0);
					descTextView.setPadding((int) sectionElementMarginLeft, 0, (int) sectionElementMarginRight, 0);
				} else {
					sectionElementParams.setMargins((int) sectionElementMarginLeft, (int) sectionElementMarginTop, (int) sectionElementMarginRight, (int) sectionElementMarginBottom);
					descTextView.setPadding((int) sectionElementMarginLeft, (int) sectionElementMarginTop, (int) sectionElementMarginRight, (int) sectionElementMarginBottom);
				}
				descTextView.setLayoutParams(sectionElementParams);
				descTextView.setTextColor(Color.BLACK);
				// Text is black unless the element is in text mode 1 and supplies a valid hex
				// color.
				if (element.getTextMode() == 1 && ColorUtils.isValidHexColor(element.getTextColor())) {
					descTextView.setTextColor(Color.parseColor(element.getTextColor()));
				} else {
					BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
				}
				float size = InAppMessageStyler.parseTextSize(element.getTextSize(), getContext());
				descTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
				// The last argument tells the helper whether the element is in text mode 1.
				TextViewUtils.setHtmlText(descTextView, getElementText(element, message), element.getTextMode() == 1);
				InAppMessageStyler.applyTextStyle(element.getTextStyle(), descTextView);
				if (element.getTextMode() == 1) {
					InAppMessageStyler.applyTextFormat(element.getTextFormat(), descTextView, getElementText(element, message));
				}
				InAppMessageStyler.applyElementStyle(getContext(), descTextView, element.getStyle());
				descTextView.setLayoutParams(layoutParams);
				descScrollView.addView(descTextView);
				sectionLayout.addView(descScrollView);
				// Slides the description in from the bottom edge with a duration argument of 1000.
				ViewAnimator.slideIn(descScrollView, AnimationConstants.SlideEdge.BOTTOM, 1000);
			} else if (element.getType() == 2) {
				TextView titleTextView = new TextView(getContext());
				// Title spacing per layout: 4 halves the top margin, 5 wraps content up to the
				// computed height, 2 fills the width, 3 takes the margins out of the width, 1 adds
				// 10 pixels to the top margin, and the rest use plain margins.
				if (layoutType == 4) {
					sectionElementParams.setMargins((int) sectionElementMarginLeft, (int) sectionElementMarginTop / 2, (int) sectionElementMarginRight, 0);
				} else if (layoutType == 5) {
					sectionElementParams = new LinearLayout.LayoutParams((int) sectionElementWidth, LayoutParams.WRAP_CONTENT);
					titleTextView.setMaxHeight((int) sectionElementHeightDecimal.floatValue());
					sectionElementParams.setMargins((int) sectionElementMarginLeft, 0, (int) sectionElementMarginRight, 0);
				} else if (layoutType == 2) {
					sectionElementParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) sectionElementHeightDecimal.floatValue());
					sectionElementParams.setMargins((int) sectionElementMarginLeft, (int) sectionElementMarginTop, (int) sectionElementMarginRight,
							(int) sectionElementMarginBottom);
				} else if (layoutType == 3) {
					// Example: width 200 with left and right margins of 20 each gives a 160-pixel
					// title.
					sectionElementParams = new LinearLayout.LayoutParams((int) (sectionElementWidth - sectionElementMarginLeft - sectionElementMarginRight),
							(int) sectionElementHeightDecimal.floatValue());
					sectionElementParams.setMargins((int) sectionElementMarginLeft, (int) sectionElementMarginTop, (int) sectionElementMarginRight,
							(int) sectionElementMarginBottom);
				} else if (layoutType == 1) {
					sectionElementParams.setMargins((int) sectionElementMarginLeft, (int) sectionElementMarginTop + 10, (int) sectionElementMarginRight,
							(int) sectionElementMarginBottom);
				} else {
					sectionElementParams.setMargins((int) sectionElementMarginLeft, (int) sectionElementMarginTop, (int) sectionElementMarginRight,
							(int) sectionElementMarginBottom);
				}
				titleTextView.setLayoutParams(sectionElementParams);
				titleTextView.setTextColor(Color.BLACK);
				if (element.getTextMode() == 1 && ColorUtils.isValidHexColor(element.getTextColor())) {
					titleTextView.setTextColor(Color.parseColor(element.getTextColor()));
				} else {
					BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
				}
				float size = InAppMessageStyler.parseTextSize(element.getTextSize(), getContext());
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
				// Text mode 1 shows the text with tags stripped; other modes render it as HTML
				// spans.
				if (element.getTextMode() == 1) {
					titleTextView.setText(TextViewUtils.stripTags(getElementText(element, message)));
				} else {
					titleTextView.setText(UiUtils.htmlToSpannable(getElementText(element, message)));
				}
				// Long titles are cut with an ellipsis at the end.
				titleTextView.setEllipsize(TextUtils.TruncateAt.END);
				sectionLayout.addView(titleTextView);
				InAppMessageStyler.applyTextStyle(element.getTextStyle(), titleTextView);
				if (element.getTextMode() == 1) {
					InAppMessageStyler.applyTextFormat(element.getTextFormat(), titleTextView, getElementText(element, message));
				}
				InAppMessageStyler.applyElementStyle(getContext(), titleTextView, element.getStyle());
			} else if (element.getType() == 4) {
				Button button = new Button(getContext());
				button.setLayoutParams(sectionElementParams);
				// Records this button's height for the background size and tracking ID; with
				// several buttons the last one wins.
				buttonSectionHeight = (int) sectionElementHeight;
				// Button style 1 uses a fixed left margin of 10 pixels in place of the percentage
				// margin.
				if (message.getButtonStyle() == 1) {
					sectionElementParams.setMargins(10, (int) sectionElementMarginTop, (int) sectionElementMarginRight, (int) sectionElementMarginBottom);
				} else {
					sectionElementParams.setMargins((int) sectionElementMarginLeft, (int) sectionElementMarginTop, (int) sectionElementMarginRight,
							(int) sectionElementMarginBottom);
				}
				if (ColorUtils.isValidHexColor(element.getTextColor())) {
					button.setTextColor(Color.parseColor(element.getTextColor()));
				} else {
					BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
				}
				float size = InAppMessageStyler.parseTextSize(element.getTextSize(), getContext());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
				final String buttonText = getElementText(element, message);
				button.setText(buttonText);
				button.setEllipsize(TextUtils.TruncateAt.END);
				// Single line without horizontal scrolling, so long labels end in an ellipsis.
				button.setSingleLine(true);
				button.setHorizontallyScrolling(false);
				InAppMessageStyler.applyTextFormat(element.getTextFormat(), button, buttonText);
				InAppMessageStyler.applyElementStyle(getContext(), button, element.getStyle());
				String backgroundHex = element.getBackgroundColor();
				GradientDrawable drawable = new GradientDrawable();
				drawable.setShape(GradientDrawable.RECTANGLE);
				// With an invalid background hex the button keeps its default background.
				if (ColorUtils.isValidHexColor(backgroundHex)) {
					// Gradient flag 1 fades from white at the top to the given color at the
					// bottom; otherwise the fill is solid.
					if (element.getGradientFlag() == 1) {
						int[] colors = { Color.WHITE, Color.parseColor(backgroundHex) };
						drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
						drawable.setShape(GradientDrawable.RECTANGLE);
					} else {
						drawable.setColor(Color.parseColor(backgroundHex));
					}
					// Radii go in x,y pairs starting top-left and running clockwise. The first
					// button in a row gets 50 on its left corners and 30 on its right, or 70 if it
					// is the section's only element. Any later button gets 30 on the left and 70
					// on the right.
					if (message.getButtonStyle() == 1) {
						float backgroundRaduis = 30f;
						if (elements.size() == 1) {
							backgroundRaduis = 70f;
						}
						if (sectionLayout.getChildCount() == 0) {
							drawable.setCornerRadii(new float[] { 50, 50, backgroundRaduis, backgroundRaduis, backgroundRaduis, backgroundRaduis, 50, 50 });
						} else {
							backgroundRaduis = 70f;
							drawable.setCornerRadii(new float[] { 30, 30, backgroundRaduis, backgroundRaduis, backgroundRaduis, backgroundRaduis, 30, 30 });
						}
					} else {
						float backgroundRaduis = 0f;
						drawable.setCornerRadius(backgroundRaduis);
					}
					button.setBackground(drawable);
				} else {
					BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
				}
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Disables the button first so repeated taps cannot start the action
						// twice.
						v.setEnabled(false);
						// The tracking ID must be computed before handleButtonClick, which passes
						// the field to the action task.
						trackingId = InAppMessageStyler.buildTrackingId(mainView, activityData, buttonSectionHeight);
						handleButtonClick(element, button);
						// Share actions do not tell the callback the action is complete.
						if (element.getActionType() != InAppMessageActionTask.ACTION_SHARE) {
							callback.onActionComplete();
						} else {
							BKUtilLogger.showInfoLog("bk_test", "Action type share");
						}
					}
				});
				int paddingPx = (int) DensityUtils.dpToPx(10, getContext());
				button.setPadding(paddingPx, 0, paddingPx, 0);
				sectionLayout.addView(button);
			}
		}
		return sectionLayout;
	}

	/**
	 * Picks a size from orientation, layout type and full-screen flag, then stacks the sorted
	 * sections vertically inside it. The background view sits under them, and layout 4 adds a
	 * circular icon that overlaps the top edge. Returns a centred wrapper, rounded when the
	 * message asks for rounded corners.
	 */
	private View buildContentLayout(List<String> images, InAppMessage message) {
		LinearLayout inAppFrame = new LinearLayout(getContext());
		if (message.getRoundedCorners() == 1) {
			inAppFrame = new RoundedLinearLayout(getContext());
		}

		RelativeLayout superLayout = new RelativeLayout(getContext());
		BkGifView backgroundView = new BkGifView(getContext());
		superLayout.addView(backgroundView);
		RelativeLayout elementLayout = new RelativeLayout(getContext());
		LinearLayout mainLayout = new LinearLayout(getContext());

		mainLayout.setContentDescription("mainLayout");
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setId(R.id.IAM_ID_INNER_LAYOUT);

		int height = 0;
		int width = 0;
		// Width starts at 0 in portrait and 50 in landscape; only full-screen layout 8 overrides
		// it, with 100.
		if (DeviceUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
			width = 0;
		} else {
			width = 50;
		}

		// Height values per layout type in portrait/landscape: 1, 2, 3 and 9 use 65/80; 8 uses
		// 60/80 or 100 when full screen; 4, 7 and unknown types use 60/80; 6 uses 40/60; 5 and 10
		// use 50/80.
		switch (message.getLayoutType()) {
		case 1:
		case 2:
		case 3:
		case 9:
			if (DeviceUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
				height = 65;
			} else {
				height = 80;
			}
			break;
		case 8:
			if (message.getFullScreen() == 1) {
				width = 100;
				height = 100;
			} else if (DeviceUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
				height = 60;
			} else {
				height = 80;
			}
			break;
		case 4:
		case 7:
			if (DeviceUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
				height = 60;
			} else {
				height = 80;
			}
			break;
		case 6:
			if (DeviceUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
				height = 40;
			} else {
				height = 60;
			}
			break;
		case 5:
		case 10:
			if (DeviceUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
				height = 50;
			} else {
				height = 80;
			}
			break;
		default:
			if (DeviceUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
				height = 60;
			} else {
				height = 80;
			}
			break;
		}
		int elementHeight;
		int elementWidth;
		// Full-screen or landscape messages use the general dimension call; portrait messages also
		// pass the layout type. Both results are used as pixel sizes.
		if (message.getFullScreen() == 1 || DeviceUtils.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
			elementWidth = DensityUtils.getDimension(true, width, getContext());
			elementHeight = DensityUtils.getDimension(false, height, getContext());
		} else {
			elementWidth = DensityUtils.getDimension(true, width, getContext(), message.getLayoutType());
			elementHeight = DensityUtils.getDimension(false, height, getContext(), message.getLayoutType());
		}
		BKUtilLogger.showDebugLog("bk_test", "layout height:" + elementHeight);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(elementWidth, elementHeight);
		LayoutParams superLayoutParams;
		// Layout 4 pushes the content down by half the icon size and makes the outer layout that
		// much taller, so the icon can overlap the frame's top edge.
		if (layoutType == 4) {
			layoutParams.setMargins(0, IconDimensions.getIconSize(getContext()) / 2, 0, 0);
			superLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, elementHeight + IconDimensions.getIconSize(getContext()) / 2);
		} else {
			superLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		}
		superLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		superLayout.setLayoutParams(superLayoutParams);
		mainLayout.setLayoutParams(layoutParams);
		elementLayout.setLayoutParams(layoutParams);
		ArrayList<InAppSection> sections = message.getSections();
		// Sorts by section order again, because the row building below relies on that order.
		Collections.sort(sections, getComparator(sections));
		View sectionContentView;
		double remainingHeight = elementHeight;
		LinearLayout layout = new LinearLayout(getContext());

		for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
			InAppSection section = sections.get(sectionIndex);
			LinearLayout sectionContainerLayout = null;
			int type = 0;
			// An empty element list throws here and leaves type at 0, so the section gets a plain
			// container.
			try {
				type = section.getElements().get(0).getType();
			} catch (Exception ignore) {
			}
			if (layoutType == 4 && type == 2) {
				sectionContainerLayout = new TopRoundedLinearLayout(getContext());
			} else {
				sectionContainerLayout = new LinearLayout(getContext());
			}
			// Example: height 1001 and ratios 33, 33 and 34 round to 330, 330 and 340, leaving 1,
			// so the last section becomes 341. If the ratios add up to more than 100, the
			// remainder is negative and the last section shrinks.
			int sectionHeight = (int) Math.round((section.getHeightRatio() * elementHeight) / 100.0);
			remainingHeight -= sectionHeight;
			// the last section absorbs the rounding remainder
			if (sectionIndex == sections.size() - 1 && remainingHeight != 0) {
				sectionHeight += remainingHeight;
			}
			ViewGroup.LayoutParams sectionParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sectionHeight);
			sectionContainerLayout.setLayoutParams(sectionParams);
			layout.setLayoutParams(sectionParams);

			ArrayList<InAppElement> elements = section.getElements();
			try {
				// Button sections in button style 1 take the frame color as background; a bad
				// color or an empty section is ignored.
				if (section.getElements().get(0).getType() == 4 && message.getButtonStyle() == 1) {
					sectionContainerLayout.setBackgroundColor(Color.parseColor(message.getFrameColor()));
				}
			} catch (Exception ignore) {
			}
			if (type == 4) {
				if (message.getButtonStyle() == 1) {
					sectionContainerLayout.setPadding(10, 10, 10, 10);
					sectionContentView = buildSection(elementWidth, elements, sectionHeight, images);
					sectionContainerLayout.addView(sectionContentView);
				} else {
					sectionContentView = buildSection(elementWidth, elements, sectionHeight, images);
					sectionContainerLayout.addView(sectionContentView);
				}

			} else {
				sectionContentView = buildSection(elementWidth, elements, sectionHeight, images);
				sectionContainerLayout.addView(sectionContentView);
			}
			mainLayout.addView(sectionContainerLayout);
		}
		superLayout.addView(mainLayout);
		// The icon is added after mainLayout so it is drawn above the content.
		if (layoutType == 4) {
			superLayout.addView(buildImageView(images, false));
		}

		int marginTop = 0;
		if (layoutType == 4) {
			marginTop = IconDimensions.getIconSize(getContext()) / 2;
		}
		// Built after all sections so buttonSectionHeight holds the last button height, which
		// keeps the background out of the button area.
		RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(elementWidth, elementHeight - buttonSectionHeight);
		if (layoutType == 4) {
			backgroundLayoutParams.setMargins(0, marginTop, 0, 0);
		}
		backgroundView.setLayoutParams(backgroundLayoutParams);
		if (ColorUtils.isValidHexColor(message.getFrameColor())) {
			// Layout 4 keeps the outer layout transparent and paints only the background view,
			// rounding its top corners by 20 so the area above it stays clear for the icon.
			if (layoutType == 4) {
				superLayout.setBackgroundColor(Color.TRANSPARENT);
				GradientDrawable g = new GradientDrawable();
				g.setShape(GradientDrawable.RECTANGLE);
				g.setColor(Color.parseColor(message.getFrameColor()));
				g.setCornerRadii(new float[] { 20f, 20f, 20f, 20f, 0f, 0f, 0f, 0f });
				backgroundView.setBackground(g);
			} else {
				superLayout.setBackgroundColor(Color.parseColor(message.getFrameColor()));
			}
		}
		String imageUrl = "";
		String imageName = message.getBackgroundImageName();
		// With no background image name, nothing is loaded into the background view.
		if (!imageName.isEmpty()) {
			String fileName = message.getAssetDirectory() + File.separator + imageName;
			File f = new File(fileName);
			if (f.exists()) {
				imageUrl = "file://" + fileName;
				loadImage(getContext(), imageUrl, backgroundView, false);
			} else {
				imageUrl = message.getBackgroundImageUrl();
				loadImage(getContext(), imageUrl, backgroundView, false);
			}
		}
		inAppFrame.addView(superLayout);
		LayoutParams mainlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mainlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		inAppFrame.setLayoutParams(mainlayoutParams);
		return inAppFrame;
	}

	/**
	 * Loads the URL with Glide; the circular option applies a circle crop, which only the icon
	 * uses.
	 */
	private void loadImage(Context context, String imageUrl, ImageView target, boolean isCircular) {
		if (isCircular) {
			RequestOptions requestOptions = RequestOptions.circleCropTransform();
			Glide.with(context).load(Uri.parse(imageUrl)).apply(requestOptions).into(target);
		} else {
			Glide.with(context).load(Uri.parse(imageUrl)).into(target);
		}
	}

	/**
	 * Picks the localized string by element type: title for 2, desc for 3, btn-1 or btn-2 by
	 * button index for 4, and btn-2 for 5. Falls back to the element label when there is no map or
	 * the lookup gives null, then resolves placeholders.
	 */
	private static String getElementText(InAppElement element, InAppMessage message) {
		Map<String, Object> metadata = message.getLocalizedTexts();
		String text = null;
		if (metadata != null) {
			switch (element.getType()) {
			case 2: {
				text = getMapText(metadata, "title");
				break;
			}
			case 3: {
				text = getMapText(metadata, "desc");
				break;
			}
			case 4: {
				if (element.getButtonIndex() == 0) {
					text = getMapText(metadata, "btn-1");
				} else {
					text = getMapText(metadata, "btn-2");
				}
				break;
			}
			case 5: {
				text = getMapText(metadata, "btn-2");
				break;
			}
			}
		}
		text = text == null ? element.getLabel() : text;
		return message.resolvePlaceholders(text);
	}

	private static String getMapText(Map<String, Object> metaData, String key) {
		return UiUtils.getStringValue(metaData, key);
	}

	/**
	 * Builds the icon square from IconDimensions, centred horizontally, preferring the local asset
	 * and falling back to the remote URL. It uses the imageName and fallbackImageUrl fields rather
	 * than its list parameter.
	 */
	private View buildImageView(List<String> mImageUrl, boolean shouldFade) {
		String fileName = this.activityData.getMessage().getAssetDirectory() + File.separator + imageName;
		ImageView icon = new AppCompatImageView(getContext());
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(IconDimensions.getIconSize(getContext()),
				IconDimensions.getIconSize(getContext()));
		iconParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		icon.setLayoutParams(iconParams);
		File f = new File(fileName);
		if (f.exists()) {
			loadImage(getContext(), "file://" + fileName, icon, true);
		} else {
			loadImage(getContext(), fallbackImageUrl, icon, true);
		}
		return icon;
	}

	/**
	 * Passes the button's own context and the tracking ID set by the click listener just before
	 * this call.
	 */
	protected void handleButtonClick(InAppElement element, Button button) {
		actionHandler.performAction(element, button.getContext(), activityData, callback, trackingId);
	}

	/**
	 * Pins the close button to the parent's top-right and to the right of the main layout ID. It
	 * applies shared UI preferences when the core instance has them. A tap only asks the callback
	 * to close and sends no event.
	 */
	private ImageButton createCloseButton() {
		ImageButton skipButton = new ImageButton(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.IAM_ID_MAIN_LAYOUT);
		skipButton.setId(R.id.IAM_ID_CLOSE_BUTTON);
		skipButton.setLayoutParams(layoutParams);
		skipButton.setImageResource(R.drawable.close_button);
		skipButton.setBackgroundColor(Color.TRANSPARENT);
		if (QuadaVanCore.getInstance().uiPrefs != null) {
			QuadaVanCore.getInstance().uiPrefs.setPreferencesForImageButton(skipButton, BKActivityTypes.ACTIVITY_IN_APP_MESSAGE,
					BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
		}
		skipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCloseRequested();
			}
		});
		return skipButton;
	}

}

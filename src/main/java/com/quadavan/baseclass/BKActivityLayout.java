package com.quadavan.baseclass;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadavan.R;
import com.quadavan.activity.survey.SurveyActivityData;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.DeviceUtils;

/**
 * Frame of the rating and poll screens: a transparent root holding the inner card (built by the
 * subclass from its header, description and bottom sections) and the close button at the card's
 * top-right corner. The screen's content goes into the description section, its buttons into
 * the bottom section. Closing is reported to the host through activityListener.onCloseRequested().
 */
public abstract class BKActivityLayout extends RelativeLayout {

	protected Context context;
	protected BKActivityTypes activityType;
	protected SurveyActivityData activityListener;
	protected RelativeLayout rootLayout;
	protected RelativeLayout innerLayout;
	protected RelativeLayout headerLayout;
	protected RelativeLayout bottomLayout;
	protected RelativeLayout descriptionLayout;
	protected RelativeLayout closeButtonLayout;
	protected ImageButton closeButton;
	private RelativeLayout appLogoLayout;

	public BKActivityLayout(Context context) {
		super(context);
		this.context = context;
	}

	public BKActivityLayout(Context context, BKActivityTypes activityType, SurveyActivityData activityListener,
			ActivityConfig config) {
		super(context);
		this.context = context;
		this.activityType = activityType;
		this.activityListener = activityListener;
		loadActivityData(config);
		rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		closeButtonLayout = new RelativeLayout(context);
		rootLayout.addView(createInnerLayout());
		closeButtonLayout.addView(createCloseButton());
		// The header is at least as tall as the close button, so the card's text starts below it.
		closeButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		headerLayout.setMinimumHeight(closeButton.getMeasuredHeight());
		LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.ID_INNER_LAYOUT);
		closeParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.ID_INNER_LAYOUT);
		closeButtonLayout.setLayoutParams(closeParams);
		rootLayout.addView(closeButtonLayout);
		addView(rootLayout);
	}

	/** Reads the campaign's data; runs before any create method. */
	protected abstract void loadActivityData(ActivityConfig config);

	protected abstract RelativeLayout createInnerLayout();

	protected abstract RelativeLayout createHeaderLayout();

	protected abstract RelativeLayout createBottomLayout();

	protected abstract RelativeLayout createDescriptionLayout();

	protected abstract ImageButton createCloseButton();

	/** The bottom section's share of the content height. */
	public abstract double getBottomLayoutHeightPer();

	/** The holder of the brand logo, at the top of the card; hidden until a logo is set. */
	protected View createAppLogoLayout() {
		appLogoLayout = new RelativeLayout(context);
		appLogoLayout.setId(R.id.ID_APP_LOGO_LAYOUT);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		appLogoLayout.setLayoutParams(params);
		appLogoLayout.setVisibility(View.GONE);
		return appLogoLayout;
	}

	/** The card grows and fades in. */
	protected Animation createEnterAnimation() {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(300);
		return set;
	}

	/**
	 * Bottom section size: the screen's or the popup's width, and getBottomLayoutHeightPer() of the
	 * full-screen or the popup height.
	 */
	protected LayoutParams getBottomLayoutParams(boolean fullScreen, boolean screenWidth) {
		int width = screenWidth ? getScreenDimension(true, context) : getPopupDimension(true, context);
		int base = fullScreen ? getScreenDimension(false, context) : getPopupDimension(false, context);
		return new LayoutParams(width, (int) (getBottomLayoutHeightPer() * base));
	}

	/** Size of the popup card: device type 1 gets 80% of the width and 35% of the height, others 60%. */
	public static int getPopupDimension(boolean isWidth, Context context) {
		boolean phone = DeviceUtils.getDeviceType(context) == 1;
		if (isWidth) {
			return (int) (getScreenDimension(true, context) * (phone ? 0.8 : 0.6));
		}
		return (int) (getScreenDimension(false, context) * (phone ? 0.35 : 0.6));
	}

	public static int getScreenDimension(boolean isWidth, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return isWidth ? metrics.widthPixels : metrics.heightPixels;
	}

	/** Content size of a full-screen card: the screen width, or the height left by header and bottom. */
	public static int getFullScreenHeight(boolean isWidth, Context context) {
		return (int) (getScreenDimension(isWidth, context) * (isWidth ? 1 : 0.65));
	}

	/** Content size of a popup card. */
	public static int getDefaultHeight(boolean isWidth, Context context) {
		return getPopupDimension(isWidth, context);
	}

	public static int getContentWidth(boolean fullScreen, Context context) {
		return fullScreen ? getScreenDimension(true, context) : getPopupDimension(true, context);
	}

	public static int getContentHeight(boolean fullScreen, Context context) {
		return fullScreen ? getFullScreenHeight(false, context) : getDefaultHeight(false, context);
	}

	public static int getLayoutWidth(boolean fullScreen, Context context) {
		return getContentWidth(fullScreen, context);
	}

	public RelativeLayout getInnerLayout() {
		return innerLayout;
	}

	/** Shows view in the description section. */
	public void setDescriptionView(View view, boolean visible) {
		placeIn(descriptionLayout, view);
		descriptionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows view in the description section. In thanks mode the close button goes; the other flags
	 * hide the bottom and header sections and show the logo.
	 */
	public void setThanksView(View view, boolean thanksMode, boolean hideBottom, boolean hideHeader,
			boolean logoVisible) {
		placeIn(descriptionLayout, view);
		descriptionLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(hideBottom ? View.GONE : View.VISIBLE);
		headerLayout.setVisibility(hideHeader ? View.GONE : View.VISIBLE);
		setLogoVisibility(logoVisible);
		if (thanksMode) {
			setSkipVisibility(false);
		}
	}

	/** Puts the bar (usually the screen's buttons) into the bottom section. */
	public void setBottomView(RelativeLayout view) {
		placeIn(bottomLayout, view);
	}

	/** Makes the card as wide as the screen (full screen) or as the popup. */
	public void setIsFullScreen(boolean fullScreen) {
		ViewGroup.LayoutParams params = innerLayout.getLayoutParams();
		params.width = fullScreen ? getScreenDimension(true, context) : getPopupDimension(true, context);
		innerLayout.setLayoutParams(params);
	}

	public void setSkipVisibility(boolean visible) {
		closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setLogoVisibility(boolean visible) {
		if (appLogoLayout != null) {
			appLogoLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** Puts the logo into the logo holder and fades it in. */
	public void startLogoAnimation(ImageView logo) {
		if (appLogoLayout == null) {
			return;
		}
		placeIn(appLogoLayout, logo);
		Animation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(600);
		logo.startAnimation(fadeIn);
	}

	/** Drops a background image the UI preferences gave the card. */
	public void setInnerLayoutStyleToDefault() {
		innerLayout.setBackgroundColor(Color.WHITE);
	}

	private static void placeIn(ViewGroup section, View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		section.removeAllViews();
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		section.addView(view);
	}
}

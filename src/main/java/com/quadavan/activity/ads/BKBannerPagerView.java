/*
 * Builds one ImageView per ad item, each showing a placeholder until Glide has loaded its image,
 * and rotates through them with a self-reposting Runnable. Rotation starts when the view is
 * attached, pauses on detach and ends for good on stop(), which AdsManager calls before dropping
 * the view from QuadaVanCore's caches. The getters give AdsManager the type and placement it keys
 * the view by, and the items it removes from bannerPojos.
 */
package com.quadavan.activity.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.bumptech.glide.Glide;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.ads.pojos.BannerAdItem;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.activitymanager.ActivityPresenter;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;

import java.util.HashMap;
import java.util.List;

/**
 * The banner view the app receives for an ad placement: one image per BannerAdItem, shown in
 * turn while the view is on screen. A tap reports quadaVanActivityPerformedActionWithParams with
 * the item's actionUrl. Until an image is loaded the app's default ad image (UI preferences) or a
 * plain grey placeholder shows.
 */
public class BKBannerPagerView extends ViewAnimator {

	private final BKActivityTypes activityType;
	private final String placementId;
	private final List<BannerAdItem> items;
	private final int intervalMs;
	private boolean stopped;
	/**
	 * Each run moves to the next child and posts itself again after intervalMs, so a single post
	 * keeps the rotation going until removeCallbacks cancels it.
	 */
	private final Runnable showNext = new Runnable() {
		@Override
		public void run() {
			showNext();
			postDelayed(this, intervalMs);
		}
	};

	public BKBannerPagerView(Context context, BKActivityTypes activityType, String placementId, final ActivityConfig config,
			List<BannerAdItem> items, int intervalMs) {
		super(context);
		this.activityType = activityType;
		this.placementId = placementId;
		this.items = items;
		for (final BannerAdItem item : items) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			Drawable placeholder = new ColorDrawable(Color.LTGRAY);
			// The UI preferences may set a default ad image on the view; when they leave no
			// drawable, the grey placeholder is kept.
			if (QuadaVanCore.getInstance().uiPrefs != null) {
				QuadaVanCore.getInstance().uiPrefs.setPreferencesForImageView(image, activityType,
						BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_ADS_DEFAULT_IMAGE);
				if (image.getDrawable() != null) {
					placeholder = image.getDrawable();
				}
			}
			image.setImageDrawable(placeholder);
			// The same placeholder shows while the image loads and stays if the load fails.
			Glide.with(context).load(Uri.parse(item.getImageUri())).placeholder(placeholder).error(placeholder).into(image);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					reportTap(config, item);
				}
			});
			addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		this.intervalMs = intervalMs;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rotation runs only with two or more images; with one image nothing is posted, and a
		// stopped view never restarts on re-attach.
		if (!stopped && items.size() > 1) {
			postDelayed(showNext, intervalMs);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling here keeps a detached view from rotating in the background; attaching again
		// posts the Runnable afresh.
		removeCallbacks(showNext);
		super.onDetachedFromWindow();
	}

	/** Ends the rotation for good. */
	void stop() {
		// The flag outlives detach, so onAttachedToWindow will not start the rotation again.
		stopped = true;
		removeCallbacks(showNext);
	}

	private void reportTap(ActivityConfig config, BannerAdItem item) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("activityId", config.getActivityId());
		params.put("campaignId", config.getCampaignId());
		params.put("placementId", placementId);
		params.put("url", item.getActionUrl());
		BKActivityCallback callback = ActivityPresenter.callback();
		if (callback != null) {
			callback.quadaVanActivityPerformedActionWithParams(activityType, params);
		}
	}

	BKActivityTypes getActivityType() {
		return activityType;
	}

	String getPlacementId() {
		return placementId;
	}

	List<BannerAdItem> getItems() {
		return items;
	}
}

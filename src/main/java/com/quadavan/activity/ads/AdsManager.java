package com.quadavan.activity.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.QuadaVanCore;
import com.quadavan.activity.ads.pojos.BannerAdItem;
import com.quadavan.activitymanager.ActivityConfig;
import com.quadavan.activitymanager.ActivityPresenter;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKBannerAdCallback;
import com.quadavan.callback.QuadaVanCallback;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The live banner and custom ads, kept in QuadaVanCore: bannerPagerCache holds the view of each
 * placement (handed out again on the next request), bannerPagersByKey the views of each ad type,
 * bannerPojos the items they show. Stopping an ad ends its rotation and drops it, so the next
 * request builds it anew.
 */
public final class AdsManager {

	/** Seconds each image shows when the campaign gives no "duration". */
	private static final int DEFAULT_DURATION_S = 5;

	private AdsManager() {
	}

	private static String key(BKActivityTypes type, String placementId) {
		return type.getValue() + "|" + placementId;
	}

	/** The live view of that placement, or null. */
	public static View getCachedAdView(BKActivityTypes type, String placementId, BKBannerAdCallback callback) {
		return QuadaVanCore.getInstance().bannerPagerCache.get(key(type, placementId == null ? "" : placementId));
	}

	/**
	 * Builds the view of an ad campaign ("ads" array, "duration" in seconds), keeps it and shows
	 * it in the host's view when the request gave a ViewGroup, else hands it to the callback, else
	 * to the app's QuadaVanCallback.
	 */
	public static void showAd(Context context, BKActivityTypes type, String placementId, ActivityConfig config,
			String assetDirectory, BKBannerAdCallback callback, View hostView) {
		List<BannerAdItem> items = new ArrayList<>();
		JSONArray ads = config.getActivityData().optJSONArray("ads");
		for (int i = 0; ads != null && i < ads.length(); i++) {
			if (ads.optJSONObject(i) != null) {
				items.add(new BannerAdItem(ads.optJSONObject(i), assetDirectory));
			}
		}
		int seconds = config.getActivityData().optInt("duration", DEFAULT_DURATION_S);
		BKBannerPagerView view = new BKBannerPagerView(context, type, placementId, config, items, seconds * 1000);
		QuadaVanCore core = QuadaVanCore.getInstance();
		core.bannerPagerCache.put(key(type, placementId), view);
		ArrayList<BKBannerPagerView> ofType = core.bannerPagersByKey.get(String.valueOf(type.getValue()));
		if (ofType == null) {
			ofType = new ArrayList<>();
			core.bannerPagersByKey.put(String.valueOf(type.getValue()), ofType);
		}
		ofType.add(view);
		core.bannerPojos.addAll(items);
		if (hostView instanceof ViewGroup) {
			((ViewGroup) hostView).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else if (callback != null) {
			callback.getBannerView(view, placementId);
		} else {
			QuadaVanCallback appCallback = ActivityPresenter.appCallback();
			if (appCallback != null) {
				appCallback.getBannerView(view, placementId);
			}
		}
	}

	/** Stops the ad view, or the ads shown in the host view that a getActivity(View, ...) request gave. */
	public static void stopAd(View view) {
		if (!(view instanceof BKBannerPagerView)) {
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				if (((ViewGroup) view).getChildAt(i) instanceof BKBannerPagerView) {
					stopAd(((ViewGroup) view).getChildAt(i));
				}
			}
			return;
		}
		BKBannerPagerView pager = (BKBannerPagerView) view;
		pager.stop();
		QuadaVanCore core = QuadaVanCore.getInstance();
		core.bannerPagerCache.remove(key(pager.getActivityType(), pager.getPlacementId()));
		List<BKBannerPagerView> ofType = core.bannerPagersByKey.get(String.valueOf(pager.getActivityType().getValue()));
		if (ofType != null) {
			ofType.remove(pager);
		}
		core.bannerPojos.removeAll(pager.getItems());
	}

	public static void stopBannerAds() {
		stopAds(BKActivityTypes.ACTIVITY_BANNER_AD);
	}

	public static void stopCustomAds() {
		stopAds(BKActivityTypes.ACTIVITY_CUSTOM_AD);
	}

	public static void stopAllAds() {
		stopBannerAds();
		stopCustomAds();
		QuadaVanCore.getInstance().bannerPojos.clear();
	}

	private static void stopAds(BKActivityTypes type) {
		List<BKBannerPagerView> ofType = QuadaVanCore.getInstance().bannerPagersByKey.get(String.valueOf(type.getValue()));
		if (ofType == null) {
			return;
		}
		for (BKBannerPagerView view : new ArrayList<>(ofType)) {
			stopAd(view);
		}
	}
}

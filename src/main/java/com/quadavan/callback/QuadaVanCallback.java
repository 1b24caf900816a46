package com.quadavan.callback;

import com.quadavan.pushnotifications.BKNotificationsCountResponseListener;
import com.quadavan.pushnotifications.BKNotificationsResponseListener;

/**
 * The app-wide callback: every SDK callback in one interface, used where no per-call listener is
 * given.
 */
public interface QuadaVanCallback extends BKAuthCallback, BKUserInfoCallback, BKActivityCallback,
		BKBadgeAccessListener, BKInboxAccessListener, BKBannerAdCallback, BKCampaignDetailsLoadedCallback,
		BKInboxActivityCallback, QuadaVanUserStateCompletion, BKNotificationsResponseListener,
		BKNotificationsCountResponseListener {

	void onErrorOccurred(int errorCode);

	void quadaVanInteractiveTutorialInfoForPlugin(String info);
}

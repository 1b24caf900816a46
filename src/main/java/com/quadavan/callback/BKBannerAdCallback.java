/*
 * Receives a banner view together with its banner id.
 */
package com.quadavan.callback;

import android.view.View;

public interface BKBannerAdCallback {

	void getBannerView(View bannerView, String bannerId);
}

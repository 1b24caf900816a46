/*
 * A pair of notices for when the inbox screen is presented and when it is dismissed.
 */
package com.quadavan.callback;

public interface BKInboxActivityCallback {

	void quadaVanInboxActivityPresented();

	void quadaVanInboxActivityDismissed();
}

/*
 * Callback that receives either a response or an error, both typed as Object.
 */
package com.quadavan.pushnotifications;

public interface BKNotificationsResponseListener {

	void notificationsResponse(Object response);

	void onErrorReceived(Object error);
}

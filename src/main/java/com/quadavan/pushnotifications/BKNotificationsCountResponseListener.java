/*
 * Callback that receives a notification count as an int.
 */
package com.quadavan.pushnotifications;

public interface BKNotificationsCountResponseListener {

	void notificationsCount(int count);
}

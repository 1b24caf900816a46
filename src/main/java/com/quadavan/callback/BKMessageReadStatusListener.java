/*
 * Reports a success flag together with a message text for a read-status change.
 */
package com.quadavan.callback;

public interface BKMessageReadStatusListener {

	void onMessageStatus(boolean success, String message);
}

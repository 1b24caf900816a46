/*
 * Reports with one flag whether the user info upload succeeded.
 */
package com.quadavan.callback;

public interface BKUserInfoCallback {

	void onUserInfoUploaded(boolean success);
}

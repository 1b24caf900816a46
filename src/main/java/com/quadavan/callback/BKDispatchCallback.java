/*
 * Reports with one flag whether a dispatch succeeded.
 */
package com.quadavan.callback;

public interface BKDispatchCallback {

	void onDispatchComplete(boolean success);
}

/*
 * Returns a fetched response to its RefreshCallback's InboxManager as a refresh pass, carrying the
 * error code fixed at construction.
 */
package com.quadavan.inbox;

class RefreshResponseHandler implements InboxManager.ResponseCallback {
	final RefreshCallback callback;
	final int errorCode;

	RefreshResponseHandler(RefreshCallback callback, int errorCode) {
		this.callback = callback;
		this.errorCode = errorCode;
	}

	@Override
	public void onResponse(String response) {
		InboxManager.dispatchInboxResponse(callback.inboxManager, response, this.errorCode, this.callback.context, true);
	}
}

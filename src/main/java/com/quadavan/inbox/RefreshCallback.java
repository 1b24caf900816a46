package com.quadavan.inbox;

import android.content.Context;

import com.quadavan.networking.NetworkCallback;

/**
 * Receives the inbox reply and hands its body to the fetch callback, which passes it on to the
 * manager through RefreshResponseHandler. A response code of 0 means success.
 */
class RefreshCallback implements NetworkCallback {
	final InboxManager inboxManager;
	final Context context;
	private final InboxManager.FetchCallback fetchCallback;

	RefreshCallback(InboxManager inboxManager, InboxManager.FetchCallback fetchCallback, Context context) {
		this.inboxManager = inboxManager;
		this.fetchCallback = fetchCallback;
		this.context = context;
	}

	@Override
	public void onResponse(int requestType, String requestTag, int responseCode, Object response, String message) {
		fetchCallback.onCompleted(String.valueOf(response), new RefreshResponseHandler(this, responseCode));
	}
}

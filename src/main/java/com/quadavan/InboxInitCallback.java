package com.quadavan;

import android.content.Context;

import com.quadavan.inbox.InboxManager;

/**
 * The fetch callback of the inbox load at start: it passes the server reply straight on to be
 * stored.
 */
public class InboxInitCallback implements InboxManager.FetchCallback {

	public InboxInitCallback(Context context) {
	}

	@Override
	public void onCompleted(String response, InboxManager.ResponseCallback responseCallback) {
		responseCallback.onResponse(response);
	}
}

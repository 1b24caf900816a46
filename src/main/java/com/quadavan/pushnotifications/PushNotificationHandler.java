package com.quadavan.pushnotifications;

import android.content.Context;
import android.os.Bundle;

import com.quadavan.inbox.InboxManager;

/**
 * Opens a tapped push: the payload's "bk" is the inbox message id, whose campaign is shown
 * (fetched from the server first when it is not stored).
 */
public class PushNotificationHandler {

    public void handlePayload(Bundle bundle, Context context) {
        InboxManager.create(context).retrievePushMessage(context, bundle.getString("bk"));
    }
}

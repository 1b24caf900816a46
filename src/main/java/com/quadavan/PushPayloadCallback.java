/*
 * Checks a push-status reply against the stored poll messages, and asks for one more push sync
 * when the reply names a message id that is not stored. PushSyncCallback creates it with the
 * reply's data array and that array's length.
 */
package com.quadavan;

import android.content.ContentValues;

import com.quadavan.database.DbCallback;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PushPayloadCallback implements DbCallback {
    final PushSyncCallback syncCallback;
    /**
     * How many entries of pushArray are checked, starting from the first.
     */
    final int count;
    final JSONArray pushArray;

    PushPayloadCallback(PushSyncCallback syncCallback, int count, JSONArray pushArray) {
        this.syncCallback = syncCallback;
        this.count = count;
        this.pushArray = pushArray;
    }

    @Override
    public void onResult(ArrayList<ContentValues> arrayList, byte type, int iden) {
        boolean hasUnknownId = false;
        if (arrayList != null && !arrayList.isEmpty()) {
            ArrayList<String> pollArray = new ArrayList<>();
            for (ContentValues cv : arrayList) {
                pollArray.add(cv.get("messageIds").toString());
            }
            // Stops at the first payload whose "bk" id is missing from the stored ids, and skips a
            // payload that fails to parse. Example: stored ids a and b against payload ids a and c
            // give a new sync with callAgain true. With no stored rows, no sync is requested.
            for (int k = 0; k < count; k++) {
                try {
                    JSONObject pushObject = new JSONObject(pushArray.getString(k));
                    String messageId = pushObject.getString("bk");
                    boolean contains = pollArray.contains(messageId);
                    if (!contains) {
                        hasUnknownId = true;
                    }
                    if (hasUnknownId) {
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (hasUnknownId) {
                syncCallback.authManager.syncPushMessages(syncCallback.context, true);
            }
        }
        BKUtilLogger.showInfoLog("bk_test", "1pushpayload handlePushNotification:" + count);
    }
}

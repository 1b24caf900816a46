/*
 * Handles the reply to the push-status request. On code 0, it fetches the stored payload of each
 * message that was sent so that expired entries are pruned, then reads the reply's "data" array.
 * PushPayloadCallback checks that array against the stored poll messages, while each payload is
 * queued as a bundle in PushNotifier.pendingBundles and a pooled notification is shown. The work
 * scheduler is created after every reply, whatever its code.
 */
package com.quadavan;

import android.content.Context;
import android.os.Bundle;

import com.quadavan.core.util.JsonUtils;
import com.quadavan.database.operations.DbOperations;
import com.quadavan.networking.NetworkCallback;
import com.quadavan.push.PushNotifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PushSyncCallback implements NetworkCallback {
    final AuthManager authManager;
    final Context context;
    final JSONArray pushArray;
    final DbOperations dbOperations;

    PushSyncCallback(AuthManager authManager, Context context, JSONArray pushArray, DbOperations dbOperations) {
        this.authManager = authManager;
        this.context = context;
        this.pushArray = pushArray;
        this.dbOperations = dbOperations;
    }

    @Override
    public void onResponse(int identifier, String url, int responseCode, Object responseObject, String error) {
        QuadaVan quadaVan = QuadaVan.getBKInstance();
        if (responseCode == 0) {
            for (int i = 0; i < pushArray.length(); i++) {
                try {
                    JSONObject jsonObject = pushArray.getJSONObject(i);
                    String messageId = jsonObject.optString("messageId");

                    // Identifier 4 routes the result to AuthManager.onResult, which deletes
                    // entries older than five days.
                    authManager.dbOperations.fetchPushPayload(4, messageId, authManager);
                } catch (JSONException e) {
                }
            }
            JSONArray jsonArray = null;
            try {
                JSONObject eventJsonObject = new JSONObject(responseObject.toString());
                // A reply without "data", or one that is not JSON, ends in the catch below and
                // skips the queueing.
                jsonArray = eventJsonObject.getJSONArray("data");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    if (length > 0) {
                        // The check happens in the database callback, separately from the queueing
                        // below.
                        dbOperations.fetchPollMessages(-1, new PushPayloadCallback(this, length, jsonArray));
                        for (int i = 0; i < length; i++) {
                            try {
                                Bundle bundleOfPayload = JsonUtils.toBundle(jsonArray.getString(i));
                                bundleOfPayload.putBoolean("isLocal", true);
                                // Bundles are keyed by their "bk" id, so a repeated id replaces
                                // the earlier bundle; each bundle is marked with isLocal true.
                                PushNotifier.pendingBundles.put(bundleOfPayload.getString("bk"), bundleOfPayload);
                            } catch (JSONException e) {
                            }

                        }
                        PushNotifier.showPooledNotification(context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        quadaVan.createWorkScheduler(context);
    }
}

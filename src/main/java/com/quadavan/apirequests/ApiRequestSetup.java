package com.quadavan.apirequests;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.QuadaVanCore;
import com.quadavan.networking.NetworkCallback;
import com.quadavan.networking.NetworkDispatcher;

import java.util.ArrayList;

/**
 * The user-info upload. setup() (after the inbox load) and refresh() (after a re-authentication)
 * take the credentials the uploads are sent with, so later uploads carry the current ids.
 */
public class ApiRequestSetup {
    private static ApiCredentialsProvider credentials;

    public interface UploadCallback {
        void onComplete(boolean shouldClean, ArrayList<ContentValues> values, String errorMsg);
    }

    public static synchronized void setup() {
        refresh();
    }

    public static synchronized void refresh() {
        credentials = new ApiCredentialsProvider(QuadaVanCore.getContext());
    }

    /**
     * Sends one appUid's fields (a JSON array of {k, ft, v, t}). On success the callback gets
     * shouldClean true and the same rows, so they are marked as uploaded.
     */
    public static void uploadUserInfo(String userInfoJsonArray, String appUid, Context context,
                                      final ArrayList<ContentValues> rows, final UploadCallback callback) {
        ApiCredentialsProvider provider;
        synchronized (ApiRequestSetup.class) {
            if (credentials == null)
                refresh();
            provider = credentials;
        }
        String body = "{\"appUid\":" + org.json.JSONObject.quote(appUid == null ? "" : appUid)
                + ",\"fields\":" + userInfoJsonArray + "}";
        NetworkDispatcher.execute(provider.request(ApiCredentialsProvider.USER_INFO_REQUEST, "POST",
                ApiEndPoints.apiEndPoint + "/v1/user/info", body, appUid),
                new NetworkCallback() {
                    @Override
                    public void onResponse(int requestId, String url, int responseCode, Object response, String message) {
                        if (callback != null)
                            callback.onComplete(responseCode == 0, rows, responseCode == 0 ? null : message + " " + response);
                    }
                });
    }
}

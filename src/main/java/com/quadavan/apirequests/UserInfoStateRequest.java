package com.quadavan.apirequests;

import android.content.Context;

import com.quadavan.QuadaVanCore;
import com.quadavan.networking.NetworkCallback;
import com.quadavan.networking.NetworkDispatcher;

/**
 * Sends a pending user state (a DeleteUser row) for one appUid, the same request as
 * buildUserStateRequest; once the server has it, the row is marked as synced.
 */
public class UserInfoStateRequest {

    public static void send(final String appUid, final int state, final Context context) {
        NetworkDispatcher.execute(new ApiCredentialsProvider(context).buildUserStateRequest(appUid, state), new NetworkCallback() {
            @Override
            public void onResponse(int requestId, String url, int responseCode, Object response, String message) {
                if (responseCode == 0)
                    QuadaVanCore.getInstance().updateDeleteUserData(context, appUid, state, 1, System.currentTimeMillis());
            }
        });
    }
}

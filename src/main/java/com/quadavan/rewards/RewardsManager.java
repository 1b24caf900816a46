package com.quadavan.rewards;

import android.content.Context;
import android.net.Uri;

import com.quadavan.QuadaVanCore;
import com.quadavan.apirequests.ApiCredentialsProvider;
import com.quadavan.apirequests.ApiEndPoints;
import com.quadavan.networking.NetworkCallback;
import com.quadavan.networking.NetworkDispatcher;
import com.quadavan.networking.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's reward programs on the server: status of all programs, one program's details, its
 * redemption history, and redemption. Each call is a request with the user's identity; the reply
 * body (JSON text) goes to rewardsResponse, a failure to onErrorReceived with the server's error
 * body, or the error message when there is none.
 */
public class RewardsManager {

    public void getRewardsStatus(Context context, BKRewardsResponseListener listener) {
        send(context, "GET", "", null, listener);
    }

    public void getRewardDetails(Context context, String programId, BKRewardsResponseListener listener) {
        send(context, "GET", "/" + Uri.encode(programId), null, listener);
    }

    public void getRewardHistory(Context context, String programId, int pageId, BKRewardsResponseListener listener) {
        send(context, "GET", "/" + Uri.encode(programId) + "/history?page=" + pageId, null, listener);
    }

    public void redeemRewards(Context context, String programId, int points, int quantity, String remarks,
                              BKRewardsResponseListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("points", points);
            body.put("quantity", quantity);
            body.put("remarks", remarks == null ? "" : remarks);
        } catch (JSONException e) {
        }
        send(context, "POST", "/" + Uri.encode(programId) + "/redeem", body.toString(), listener);
    }

    private void send(Context context, String method, String path, String body, final BKRewardsResponseListener listener) {
        NetworkRequest request = new ApiCredentialsProvider(context).request(ApiCredentialsProvider.REWARDS_REQUEST, method,
                ApiEndPoints.apiEndPoint + "/v1/rewards" + path, body, QuadaVanCore.getInstance().appUid);
        NetworkDispatcher.execute(request, new NetworkCallback() {
            @Override
            public void onResponse(int requestId, String url, int responseCode, Object response, String message) {
                if (listener == null)
                    return;
                if (responseCode == 0)
                    listener.rewardsResponse(response);
                else
                    listener.onErrorReceived(response.toString().isEmpty() ? message : response);
            }
        });
    }
}

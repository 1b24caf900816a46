package com.quadavan.apirequests;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.quadavan.QuadaVanCore;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.utils.OtpGenerator;
import com.quadavan.utils.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the SDK's requests to the API base. Each one carries the app's identity as headers
 * (X-App-Id, X-Owner-Id, X-Device-Id, X-App-Uid, X-Sdk-Version); the auth request also carries it
 * in its body. A null context (before init) gives empty ids.
 */
public class ApiCredentialsProvider implements ApiCredentials {
    public static final int AUTH_REQUEST = 9001;
    static final int MESSAGE_READ_REQUEST = 9002;
    static final int PUSH_STATUS_REQUEST = 9003;
    static final int INBOX_REQUEST = 9004;
    static final int NOTIFICATIONS_REQUEST = 9005;
    static final int PUSH_DETAILS_REQUEST = 9006;
    static final int USER_STATE_REQUEST = 9007;
    static final int IMAGE_REQUEST = 9008;
    static final int MESSAGE_REQUEST = 9009;
    static final int USER_INFO_REQUEST = 9010;
    static final int EVENT_REQUEST = 9011;
    public static final int REWARDS_REQUEST = 9012;
    static final String SDK_VERSION = "1.7.0";

    private String applicationId = "";
    private String accountId = "";
    private String deviceId = "";
    private String technologyType = "";

    public ApiCredentialsProvider(Context context) {
        try {
            PreferenceStore prefs = PreferenceStore.getInstance(context);
            applicationId = prefs.getString("bkApplicationID", "");
            accountId = prefs.getString("bkApplicationOwnerID", "");
            technologyType = prefs.getString("bkTechnologyType", "");
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = androidId == null ? "" : androidId;
        } catch (Exception e) {
        }
    }

    @Override
    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getFirstKeyPart() {
        return applicationId;
    }

    @Override
    public String getSecondKeyPart() {
        return accountId;
    }

    @Override
    public String getThirdKeyPart() {
        return deviceId;
    }

    static String appUid() {
        String appUid = QuadaVanCore.getInstance().appUid;
        return appUid == null ? "" : appUid;
    }

    /** A request to an absolute URL with the identity headers (appUid as given). */
    public NetworkRequest request(int id, String method, String url, String body, String appUid) {
        return new NetworkRequest(id, method, url, body)
                .header("X-App-Id", applicationId)
                .header("X-Owner-Id", accountId)
                .header("X-Device-Id", deviceId)
                .header("X-App-Uid", appUid)
                .header("X-Sdk-Version", SDK_VERSION);
    }

    NetworkRequest apiRequest(int id, String method, String path, String body) {
        return request(id, method, ApiEndPoints.apiEndPoint + path, body, appUid());
    }

    public NetworkRequest getAuthRequest() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("appId", applicationId);
        body.put("ownerId", accountId);
        body.put("deviceId", deviceId);
        body.put("appUid", appUid());
        body.put("sdkVersion", SDK_VERSION);
        body.put("platform", "android");
        body.put("technologyType", technologyType);
        return apiRequest(AUTH_REQUEST, "POST", "/v1/auth", body.toString());
    }

    /** idsJsonArray: a JSON array of message ids. */
    public NetworkRequest getMessageReadRequest(Context context, String idsJsonArray) {
        return apiRequest(MESSAGE_READ_REQUEST, "POST", "/v1/notifications/read", "{\"ids\":" + idsJsonArray + "}");
    }

    /** pushArrayJson: a JSON array of {isLocal, messageId} for the pushes this device holds. */
    public NetworkRequest getPushStatusRequest(Context context, String pushArrayJson, boolean callAgain) {
        return apiRequest(PUSH_STATUS_REQUEST, "POST", "/v1/push/status",
                "{\"messages\":" + pushArrayJson + ",\"callAgain\":" + callAgain + "}");
    }

    /** The campaign inbox for a locale. */
    public NetworkRequest buildInboxRequest(Context context, String locale) {
        return apiRequest(INBOX_REQUEST, "GET", "/v1/inbox?locale=" + Uri.encode(locale == null ? "" : locale), null);
    }

    /** One page of the push-notification history; pageId "" or null starts from the newest. */
    public NetworkRequest buildInboxRequest(String pageId, int limit) {
        return apiRequest(NOTIFICATIONS_REQUEST, "GET",
                "/v1/notifications?pageId=" + Uri.encode(pageId == null ? "" : pageId) + "&limit=" + limit, null);
    }

    public NetworkRequest buildPushDetailsRequest(Context context, JSONObject details) {
        return apiRequest(PUSH_DETAILS_REQUEST, "POST", "/v1/push/details", details.toString());
    }

    public NetworkRequest buildUserStateRequest(int state) {
        return buildUserStateRequest(appUid(), state);
    }

    NetworkRequest buildUserStateRequest(String appUid, int state) {
        return request(USER_STATE_REQUEST, "POST", ApiEndPoints.apiEndPoint + "/v1/user/state",
                "{\"appUid\":" + JSONObject.quote(appUid) + ",\"state\":" + state + "}", appUid);
    }

    /** An absolute image URL; the caller marks it with setImageUrl to get a Bitmap. */
    public NetworkRequest buildAdRequest(String imageUrl) {
        return new NetworkRequest(IMAGE_REQUEST, "GET", imageUrl, null);
    }

    /** One inbox message with its rewards. */
    public NetworkRequest buildUpdateRequest(String msgId) {
        return apiRequest(MESSAGE_REQUEST, "GET", "/v1/inbox/message?msgId=" + Uri.encode(msgId == null ? "" : msgId), null);
    }

    /** A batch of analytics events for the events base. */
    public NetworkRequest buildEventsRequest(JSONObject body) {
        return request(EVENT_REQUEST, "POST", ApiEndPoints.eventsEndPoint + "/v1/events", body.toString(), appUid());
    }

    /**
     * The poll results URL of an activity, signed with a time-based code from the app's ids, for
     * the header-less NetworkDispatcher.execute(String, ...).
     */
    public String getSignedUrl(String activityType, String extra, String campaignId, String activityId) {
        long ts = System.currentTimeMillis() / 1000;
        return ApiEndPoints.apiEndPoint + "/v1/activity/results?appId=" + Uri.encode(applicationId)
                + "&activityType=" + Uri.encode(activityType) + "&extra=" + Uri.encode(extra)
                + "&campaignId=" + Uri.encode(campaignId) + "&activityId=" + Uri.encode(activityId)
                + "&ts=" + ts + "&sig=" + OtpGenerator.generateCode(applicationId + accountId, ts);
    }
}

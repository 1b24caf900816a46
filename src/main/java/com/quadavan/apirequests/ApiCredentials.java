package com.quadavan.apirequests;

/**
 * The app's identity. The three key parts, joined in order, are the same string as
 * applicationId + accountId + deviceId: the local key for stored user info.
 */
public interface ApiCredentials {
    String getApplicationId();

    String getAccountId();

    String getDeviceId();

    String getFirstKeyPart();

    String getSecondKeyPart();

    String getThirdKeyPart();
}

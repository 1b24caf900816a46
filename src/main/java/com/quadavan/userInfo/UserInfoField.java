/*
 * Turns one user profile attribute into Android ContentValues for a database insert or update.
 * toContentValues writes the type codes, key, value, both timestamps and appuid. String values are
 * encrypted with AesGcmCipher when the key is one of the listed personal keys or fieldType is 3,
 * using a key joined from three ApiCredentials parts. toUploadTimeValues writes only
 * serverUploadTime, for rows that already exist. The one-argument constructor leaves every other
 * field at 0 or null, so it suits only toUploadTimeValues.
 */
package com.quadavan.userInfo;

import android.content.ContentValues;
import android.text.TextUtils;

import com.quadavan.QuadaVanCore;
import com.quadavan.apirequests.ApiCredentials;
import com.quadavan.apirequests.ApiCredentialsProvider;
import com.quadavan.utils.AesGcmCipher;

public class UserInfoField {
    private int fieldDataType;
    private int fieldType;
    private String fieldKey;
    private Object fieldValue;
    private long updatedTime;
    private long serverUploadTime;
    private String appuid;

    /**
     * Only serverUploadTime is set, so toContentValues on this instance would write zero type
     * codes and timestamps and leave out the key, value and appuid.
     */
    public UserInfoField(long serverUploadTime) {
        this.serverUploadTime = serverUploadTime;
    }

    /**
     * Builds one database row for this field. Null key, value and appuid are left out of the row
     * rather than written as null, and so is a personal value that could not be encrypted.
     */
    public ContentValues toContentValues() {
        String encryptedVal;
        ContentValues userFieldDetails = new ContentValues();
        userFieldDetails.put("fieldDataType", fieldDataType);
        userFieldDetails.put("fieldType", fieldType);

        if (!isNullValue(fieldKey)) {
            userFieldDetails.put("fieldKey", fieldKey);
        }
        if (!isNullValue(fieldValue)) {
            if (fieldValue instanceof Integer) {
                // Integer values go in as integer column values; parsing the concatenated text
                // gives back the same number.
                userFieldDetails.put("fieldValue", Integer.parseInt("" + fieldValue));
            } else if (fieldValue instanceof String) {
                // Personal and identifier fields are stored encrypted
                if (!isNullValue(fieldKey) && (fieldKey.equalsIgnoreCase("firstName") || fieldKey.equalsIgnoreCase("middleName")
                        || fieldKey.equalsIgnoreCase("lastName") || fieldKey.equalsIgnoreCase("language")
                        || fieldKey.equalsIgnoreCase("occupation") || fieldKey.equalsIgnoreCase("qualification")
                        || fieldKey.equalsIgnoreCase("phone") || fieldKey.equalsIgnoreCase("userName")
                        || fieldKey.equalsIgnoreCase("email") || fieldKey.equalsIgnoreCase("facebook")
                        || fieldKey.equalsIgnoreCase("twitter") || fieldKey.equalsIgnoreCase("foursquare")
                        || fieldKey.equalsIgnoreCase("linkedin") || fieldKey.equalsIgnoreCase("googleplus")
                        || fieldKey.equalsIgnoreCase("pinterest") || fieldKey.equalsIgnoreCase("enterpriseuid")
                        || fieldKey.equalsIgnoreCase("advertisingid") || fieldKey.equalsIgnoreCase("instagramID")
                        || fieldKey.equalsIgnoreCase("otherExternalIDs") || fieldKey.equalsIgnoreCase("others")) || fieldType == 3) {
                    // Keys match case-insensitively, and fieldType 3 forces encryption whatever
                    // the key. Setting this to null first means any failure below leaves nothing
                    // to write.
                    encryptedVal = null;
                    try {
                        ApiCredentials apiCredentials = new ApiCredentialsProvider(QuadaVanCore.getContext());
                        // The three credential parts are joined in order, but AesGcmCipher uses
                        // only the first 16 bytes of this string as the AES key, so bytes beyond
                        // that do not change the result.
                        String localKey = String.format("%1$s%2$s%3$s", apiCredentials.getFirstKeyPart(), apiCredentials.getSecondKeyPart(), apiCredentials.getThirdKeyPart());
                        encryptedVal = AesGcmCipher.encrypt((String) fieldValue, localKey);
                        if (!TextUtils.isEmpty(encryptedVal)) {
                            // Base64 output with default flags ends in a line break, and the trim
                            // removes it before storage.
                            encryptedVal = encryptedVal.trim();
                        }
                    } catch (Exception e) {
                    }
                    // When encryption throws or gives empty text, the fieldValue column is left
                    // out instead of holding plain text.
                    if (!TextUtils.isEmpty(encryptedVal))
                        userFieldDetails.put("fieldValue", encryptedVal);
                } else
                    userFieldDetails.put("fieldValue", "" + fieldValue);
            } else {
                // Any other type, such as Long or Boolean, is stored as its toString text.
                userFieldDetails.put("fieldValue", "" + fieldValue);
            }
        }

        // Both timestamps are written on every call, even when they are zero.
        userFieldDetails.put("updatedTime", updatedTime);
        userFieldDetails.put("serverUploadTime", serverUploadTime);
        if (!isNullValue(appuid)) {
            userFieldDetails.put("appuid", appuid);

        }
        return userFieldDetails;
    }

    public ContentValues toUploadTimeValues() {
        ContentValues values = new ContentValues();
        values.put("serverUploadTime", serverUploadTime);
        return values;
    }

    public UserInfoField(int fieldDataType, int fieldType, String fieldKey, Object fieldValue, long updatedTime,
                         long serverUploadTime, String appuid) {
        this.fieldDataType = fieldDataType;
        this.fieldKey = fieldKey;
        this.fieldValue = fieldValue;
        this.updatedTime = updatedTime;
        this.fieldType = fieldType;
        this.serverUploadTime = serverUploadTime;
        this.appuid = appuid;

    }

    /**
     * Only null counts here; an empty key or value is still written.
     */
    private boolean isNullValue(Object object) {
        return object == null;
    }
}

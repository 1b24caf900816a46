package com.quadavan.unity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadavan.utils.BKUtilLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push action receiver a Unity game names in its manifest meta-data "BkPushActionReceiver":
 * hands the action of a tapped push (its "actionData") and the broadcast's extras, as JSON text,
 * to the listener registered with BkUnityUtil.registerBkPushListener.
 */
public class BkUnityPushActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JSONObject info = new JSONObject();
        Bundle extras = intent.getExtras();
        try {
            for (String key : extras.keySet()) {
                info.put(key, String.valueOf(extras.get(key)));
            }
        } catch (JSONException e) {
            BKUtilLogger.showExceptionLog(e);
        }
        BkUnityUtil.notifyBkPushAction(intent.getStringExtra("actionData"), info.toString());
    }
}

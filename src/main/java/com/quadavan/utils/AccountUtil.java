package com.quadavan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

public class AccountUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A full auth reply: the app status with both user states. A reply with only the app status
	 * is not one.
	 */
	public static boolean isValidResponse(JSONObject response) {
		return response != null && response.has("appStatus") && response.has("appuidState")
				&& response.has("userIdState");
	}
}

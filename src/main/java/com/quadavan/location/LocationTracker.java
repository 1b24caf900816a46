package com.quadavan.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.quadavan.UserInfoManager;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.PreferenceStore;

import java.util.List;

/**
 * Keeps the user's current location under "USER_Location" ("lat;lon;city;state;country").
 * Events carry its coordinates, and a location resolved to a place is added to the user info.
 */
public class LocationTracker {
	private final Context context;

	public LocationTracker(Context context) {
		this.context = context;
	}

	public void updateLocation(double latitude, double longitude) {
		String city = "", state = "", country = "";
		try {
			if (Geocoder.isPresent()) {
				List<Address> places = new Geocoder(context).getFromLocation(latitude, longitude, 1);
				if (places != null && !places.isEmpty()) {
					city = nonNull(places.get(0).getLocality());
					state = nonNull(places.get(0).getAdminArea());
					country = nonNull(places.get(0).getCountryName());
				}
			}
		} catch (Exception e) {
			BKUtilLogger.showErrorLog("bk_test", "location not resolved: " + e);
		}
		PreferenceStore.getInstance(context).putString("USER_Location",
				TextUtils.join(";", new Object[]{latitude, longitude, city, state, country}));
		if (!city.isEmpty() && !state.isEmpty() && !country.isEmpty()) {
			try {
				new UserInfoManager(context).addLocationData();
			} catch (Exception e) {
				BKUtilLogger.showErrorLog("bk_test", "location not stored: " + e);
			}
		}
	}

	/**
	 * "lat,lon" of the stored location, or null when there is none.
	 */
	public static String getLastLocation(Context context) {
		String[] parts = PreferenceStore.getInstance(context).getString("USER_Location", "").split(";");
		return parts.length < 2 ? null : parts[0] + "," + parts[1];
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}

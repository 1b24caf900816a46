package com.quadavan.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.PreferenceStore;

/**
 * Takes the device's last known location once, when the app holds a location permission, and
 * hands it to LocationTracker. "Fetch_Location" marks it done; without a location the next start
 * tries again.
 */
public class LocationFetcher {

	public LocationFetcher(Context context) {
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			BKUtilLogger.showInfoLog("bk_test", "no location permission");
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				PreferenceStore.getInstance(context).putBoolean("Fetch_Location", true);
				new LocationTracker(context).updateLocation(location.getLatitude(), location.getLongitude());
				return;
			}
		}
	}
}

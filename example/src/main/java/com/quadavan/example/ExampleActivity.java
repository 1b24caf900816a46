/*
 * Starts the SDK when the screen is created and logs what the authentication callback reports
 * under TAG; a start that throws is logged as an error, so the screen still opens.
 */
package com.quadavan.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKAuthCallback;

/**
 * The example host screen: starts the SDK from assets/UpshotConfig.json and logs what the
 * authentication callback reports.
 */
public class ExampleActivity extends Activity {
	/**
	 * Package-visible so that ExampleRun can read the log lines written under this tag.
	 */
	static final String TAG = "QuadaVanExample";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			QuadaVan.initialiseQuadaVan(this, new BKAuthCallback() {
				@Override
				public void onAuthenticationSuccess() {
					Log.i(TAG, "onAuthenticationSuccess");
				}

				@Override
				public void onAuthenticationError(String error) {
					Log.i(TAG, "onAuthenticationError: " + error);
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "initialiseQuadaVan failed: " + e.getMessage());
		}
	}
}

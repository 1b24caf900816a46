package com.quadavan.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.quadavan.utils.BKUtilLogger;

/**
 * Listens to the accelerometer while the app is in the foreground (BKAppStatusUtil starts and
 * stops it) and reports a shake, an acceleration above 2.7 g, at most once per half second.
 */
public class ShakeDetector implements SensorEventListener {
	private static final float SHAKE_G = 2.7f;
	private static final long MIN_GAP_MS = 500;

	private final SensorManager sensorManager;
	private long lastShake;

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start() {
		Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		if (g > SHAKE_G && now - lastShake > MIN_GAP_MS) {
			lastShake = now;
			BKUtilLogger.showInfoLog("bk_test", "APP_STATUS shake detected");
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

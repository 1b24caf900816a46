package com.quadavan.example;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The example host application. Implementing Configuration.Provider is how an app hands
 * WorkManager its configuration; the SDK schedules its push-sync work through WorkManager.
 */
public class ExampleApp extends Application implements Configuration.Provider {

	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}
}

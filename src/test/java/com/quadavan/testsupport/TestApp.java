package com.quadavan.testsupport;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The host application of the SDK tests: like a real app it hands WorkManager its
 * configuration. Use it with @Config(application = TestApp.class).
 */
public class TestApp extends Application implements Configuration.Provider {

	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}
}

package com.quadavan.example;

import com.quadavan.testsupport.SdkStart;
import com.quadavan.testsupport.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

/**
 * Runs the example host app under Robolectric against the stand-in server started with
 * example/server-data.json (on the port of the example's UpshotConfig.json) and prints the
 * authentication result. Started by `mvn -B -q test -Pexample`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		try (StubServer server = StubServer.start(new File("example/server-data.json"))) {
			System.out.println("Stand-in server: " + server.baseUrl());
			Robolectric.buildActivity(ExampleActivity.class).setup();
			final String[] result = new String[1];
			SdkStart.idleUntil(() -> {
				List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ExampleActivity.TAG);
				result[0] = logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
				return result[0] != null;
			}, SdkStart.TIMEOUT_MS);
			SdkStart.idle();
			System.out.println("Authentication result: " + result[0]);
			JSONArray requests = server.received("/");
			for (int i = 0; i < requests.length(); i++) {
				System.out.println("Server recorded: " + requests.getJSONObject(i).getString("method") + " "
						+ requests.getJSONObject(i).getString("path"));
			}
		}
	}
}

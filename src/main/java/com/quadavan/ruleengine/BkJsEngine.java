package com.quadavan.ruleengine;

import android.content.Context;

import com.quadavan.core.util.StreamUtils;
import com.squareup.duktape.Duktape;

import java.io.IOException;

/**
 * One JavaScript script from the SDK's assets in its own Duktape context. The script reports
 * through the globals "listener" and "logger"; the SDK calls the functions of its global object.
 */
public class BkJsEngine {

	public interface EngineLogger {
		void log(String message);
	}

	/** What the rule script reports. Absent values arrive as the text "undefined". */
	public interface BkRuleEngineListener {
		void onActionReceived(String eventName, String eventTag, String pushPayload, String offlineJsonData,
				String delayMessages, String surveyResponse);

		void onAggregatesUpdate(String aggMap);
	}

	/** The functions of the rule script's global object "RuleEngine" (assets/bkruleengine.js). */
	interface RuleScript {
		void init(String aggDef, String aggValues, String rules, String aggMap);

		void processEvent(String eventJson);

		void rollStreaks(double day);

		void setSurveyRules(String rules);

		String evaluateSurveyResponse(String response);

		String getStreakData();
	}

	private final Duktape duktape;

	BkJsEngine(Duktape duktape, String script, BkRuleEngineListener listener, EngineLogger logger) {
		this.duktape = duktape;
		duktape.set("listener", BkRuleEngineListener.class, listener);
		duktape.set("logger", EngineLogger.class, logger);
		duktape.evaluate(script, "script");
	}

	<T> T get(String name, Class<T> type) {
		return duktape.get(name, type);
	}

	void close() {
		duktape.close();
	}

	/** The text of an asset of the SDK. */
	public static String readScript(Context context, String name) throws IOException {
		String script = StreamUtils.readString(context.getAssets().open(name));
		if (script == null) {
			throw new IOException("cannot read " + name);
		}
		return script;
	}
}

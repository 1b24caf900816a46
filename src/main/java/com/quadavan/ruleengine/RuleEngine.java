package com.quadavan.ruleengine;

import android.content.Context;

import com.quadavan.BKProperties;
import com.quadavan.streak.StreakManager;
import com.squareup.duktape.Duktape;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Evaluates the server's rules against the app's events with the rule script
 * (assets/bkruleengine.js): it counts the events the aggregates define, reports changed counts
 * (onAggregatesUpdate) and the rules that are met (onActionReceived). Every call is serialised,
 * since events, DB callbacks and timers come from several threads. Events that come before
 * prepareEngine are kept and evaluated once it ran.
 */
public class RuleEngine {
	static final String SCRIPT = "bkruleengine.js";

	private final BkJsEngine.BkRuleEngineListener listener;
	private final BkJsEngine.EngineLogger logger;
	private BkJsEngine engine;
	private BkJsEngine.RuleScript script;
	private String surveyRules;
	private final ArrayList<String> earlyEvents = new ArrayList<>();

	public RuleEngine(BkJsEngine.BkRuleEngineListener listener, BkJsEngine.EngineLogger logger) {
		this.listener = listener;
		this.logger = logger;
	}

	/**
	 * Starts the script on the server's aggregate definitions, aggregate values and rules (JSON
	 * arrays) and the stored aggregate state aggMap (null: none). A later call starts it afresh.
	 */
	public synchronized void prepareEngine(String aggDef, String aggValues, String rules, String aggMap,
			Context context) {
		if (engine != null) {
			engine.close();
		}
		engine = null;
		script = null;
		try {
			BkJsEngine next = new BkJsEngine(Duktape.create(), BkJsEngine.readScript(context, SCRIPT), listener, logger);
			script = next.get("RuleEngine", BkJsEngine.RuleScript.class);
			script.init(orEmpty(aggDef), orEmpty(aggValues), orEmpty(rules), orEmpty(aggMap));
			if (surveyRules != null) {
				script.setSurveyRules(surveyRules);
			}
			engine = next;
		} catch (Exception e) {
			script = null;
			logger.log("rule engine not prepared: " + e);
			return;
		}
		for (String event : earlyEvents) {
			evaluate(event);
		}
		earlyEvents.clear();
	}

	public synchronized boolean isInitialized() {
		return engine != null;
	}

	/** An event as {"type","subtype","timer","params"} (QuadaVanCore.prepareEvent). */
	public void processEvent(String eventJson) {
		try {
			submit(new JSONObject(eventJson));
		} catch (JSONException e) {
			logger.log("event is not JSON: " + eventJson);
		}
	}

	public void onPageView(String pageTo, long secs) {
		submit(event(BKProperties.BKEventType.BK_EVENT_PAGEVIEW.getValue(), null, secs, "pageTo", pageTo));
	}

	public void onAttribution(HashMap<String, Object> data) {
		JSONObject event = event(BKProperties.BKEventType.BK_EVENT_SESSION.getValue(),
				BKProperties.BKEventSubType.BK_EVENT_ATTRIBUTION.getValue(), 0, null, null);
		try {
			event.put("params", new JSONObject(data == null ? new HashMap<String, Object>() : data));
		} catch (JSONException e) {
			// not reached: the key is not null
		}
		submit(event);
	}

	public void onSessionEvent(int subtype) {
		submit(event(BKProperties.BKEventType.BK_EVENT_SESSION.getValue(), subtype, 0, null, null));
	}

	/** The session timer a rule's delay started ran out: a "timer"/"session" event. */
	public void triggerSessionTimer(long secsSinceInit) {
		submit(event("timer", "session", secsSinceInit, null, null));
	}

	/** The page-view timer a survey rule's delay started ran out: key is that rule's survey response. */
	public void triggerPageViewTimer(String key, long secs) {
		submit(event("timer", "pageView", secs, "key", key));
	}

	public synchronized void setSurveyRules(String rules) {
		surveyRules = rules;
		if (script != null) {
			script.setSurveyRules(rules);
		}
	}

	/** Fires the survey rules the answers meet; returns their ids as a JSON array (null before prepareEngine). */
	public synchronized String evaluateSurveyResponse(String response) {
		return script == null ? null : script.evaluateSurveyResponse(response);
	}

	/** {"<streak id>":{"days":n,"lastDate":"yyyy-MM-dd"}}, or null before prepareEngine. */
	public synchronized String getStreakData() {
		return script == null ? null : script.getStreakData();
	}

	/** Breaks the streaks that missed a day (see StreakManager). */
	public synchronized void updateStreaks() {
		if (script != null) {
			script.rollStreaks(StreakManager.today());
		}
	}

	private synchronized void submit(JSONObject event) {
		try {
			event.put("day", StreakManager.today());
		} catch (JSONException e) {
			// not reached: the key is not null
		}
		if (script == null) {
			earlyEvents.add(event.toString());
		} else {
			evaluate(event.toString());
		}
	}

	private void evaluate(String event) {
		try {
			script.processEvent(event);
		} catch (RuntimeException e) {
			logger.log("rule engine failed on " + event + ": " + e);
		}
	}

	private static JSONObject event(Object type, Object subtype, long timer, String key, String value) {
		JSONObject event = new JSONObject();
		try {
			event.put("type", type).put("subtype", subtype).put("timer", timer);
			event.put("params", key == null ? new JSONObject() : new JSONObject().put(key, value));
		} catch (JSONException e) {
			// not reached: the keys are not null
		}
		return event;
	}

	private static String orEmpty(String json) {
		return json == null || json.isEmpty() ? "[]" : json;
	}
}

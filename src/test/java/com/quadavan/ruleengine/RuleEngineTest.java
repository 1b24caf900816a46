/*
 * Tests RuleEngine directly, without the SDK. prepareEngine gets aggregate definitions, server
 * values, rules and an optional stored aggregate map, and events are then fed in as JSON strings.
 * Recorder serves as both listener and logger: it turns each action's six arguments into one list
 * string and keeps every aggregate map the engine reports, so tests can read the action order and
 * the latest state. prepare also asserts that the engine is initialized, and event builds a type-0
 * event with a chosen subtype and item.
 */
package com.quadavan.ruleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadavan.streak.StreakManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The evaluator's rules: matching, conditions, kept state, streaks, the other event sources. */
@RunWith(RobolectricTestRunner.class)
public class RuleEngineTest {
	/**
	 * Two aggregates over type-0, subtype-12 events: n counts all of them, books only those whose
	 * item param is book.
	 */
	private static final String PURCHASES = "[{\"id\":\"n\",\"type\":0,\"subtype\":12},"
			+ "{\"id\":\"books\",\"type\":0,\"subtype\":12,\"params\":{\"item\":\"book\"}}]";

	private final Recorder recorder = new Recorder();
	/**
	 * The same Recorder fills both roles.
	 */
	private final RuleEngine engine = new RuleEngine(recorder, recorder);

	@Test
	public void aRuleFiresWhenItsEventMeetsEveryCondition() {
		prepare(PURCHASES, "[]", "[{\"id\":\"r1\",\"event\":{\"type\":\"0\",\"subtype\":12},\"tag\":\"t\","
				+ "\"push\":{\"alert\":\"hi\"},\"delay\":5,\"conditions\":[{\"agg\":\"n\",\"op\":\">=\",\"value\":2},"
				+ "{\"agg\":\"books\",\"value\":1}]}]", null);
		engine.processEvent(event(12, "pen"));
		engine.processEvent(event(13, "book"));
		// A subtype-13 event matches neither aggregate, so after a pen and that book n is 1 and r1
		// has not fired.
		assertEquals(0, recorder.actions.size());
		engine.processEvent(event(12, "book"));
		// The third event makes n = 2 and books = 1, so both conditions hold. The tag, push and
		// delay 5 pass through, and unset arguments show as undefined.
		assertEquals("[r1, t, {\"alert\":\"hi\"}, undefined, 5, undefined]", recorder.actions.get(0));
		engine.processEvent(event(12, "pen"));
		// n = 3 still meets >= 2, so r1 fires again.
		assertEquals(2, recorder.actions.size());
		assertEquals(3, value(recorder.lastAggregates(), "n"));
	}

	@Test
	public void earlyEventsCountOnceAndTheStoredStateOutlivesTheEngine() throws Exception {
		String rule = "[{\"id\":\"r1\",\"event\":{\"type\":0},\"conditions\":[{\"agg\":\"n\",\"op\":\"==\",\"value\":4}]}]";
		engine.processEvent(event(12, "pen"));
		// This event arrived before prepareEngine, while the engine was not yet initialized.
		assertFalse(engine.isInitialized());
		prepare(PURCHASES, "[{\"id\":\"n\",\"value\":1}]", rule, "[]");
		// The server value 1 plus the early event gives n = 2, so the early event counted exactly
		// once.
		assertEquals(2, value(recorder.lastAggregates(), "n"));

		// A new engine on the stored state: the larger of the stored and the server's count stands.
		RuleEngine next = new RuleEngine(recorder, recorder);
		// The stored n is 2 and the server sends 3. The larger value, 3, is used, so the next
		// event makes n = 4 and r1 fires.
		next.prepareEngine(PURCHASES, "[{\"id\":\"n\",\"value\":3}]", rule, recorder.lastAggregates(),
				RuntimeEnvironment.getApplication());
		next.processEvent(event(12, "pen"));
		assertEquals("[r1, undefined, undefined, undefined, undefined, undefined]", recorder.actions.get(0));
		next.processEvent(event(12, "pen"));
		// The next event makes n = 5, which fails == 4, so no second action.
		assertEquals(1, recorder.actions.size());
	}

	@Test
	public void aStreakGrowsOnTheNextDayAndRestartsAfterAMissedOne() throws Exception {
		long today = StreakManager.today();
		// kept was last counted yesterday with 3 days; missed was last counted two days ago with
		// 5.
		prepare("[{\"id\":\"kept\",\"type\":0,\"subtype\":12,\"streak\":true},"
				+ "{\"id\":\"missed\",\"type\":0,\"subtype\":13,\"streak\":true}]", "[]", "[]",
				"[{\"id\":\"kept\",\"value\":3,\"day\":" + (today - 1) + "},{\"id\":\"missed\",\"value\":5,\"day\":"
						+ (today - 2) + "}]");
		new StreakManager(RuntimeEnvironment.getApplication(), engine);
		JSONObject streaks = new JSONObject(engine.getStreakData());
		assertEquals(3, streaks.getJSONObject("kept").getInt("days"));
		// missed skipped a whole day, so it reads 0 once the StreakManager above is built on the
		// engine.
		assertEquals(0, streaks.getJSONObject("missed").getInt("days"));

		engine.processEvent(event(12, "pen"));
		engine.processEvent(event(12, "pen"));
		engine.processEvent(event(13, "pen"));
		streaks = new JSONObject(engine.getStreakData());
		// Two subtype-12 events today add only one day, 3 + 1 = 4, while missed restarts at 1.
		assertEquals(4, streaks.getJSONObject("kept").getInt("days"));
		assertEquals(1, streaks.getJSONObject("missed").getInt("days"));
	}

	@Test
	public void pageViewsSessionsTimersAndSurveyAnswersMeetTheirRules() {
		// One rule each for a page view to home, session event 2, a session timer, answer o2 to q1
		// (delay 30), and a pageView timer keyed by unhappy.
		prepare("[]", "[]", "[{\"id\":\"page\",\"event\":{\"type\":1,\"params\":{\"pageTo\":\"home\"}}},"
				+ "{\"id\":\"launch\",\"event\":{\"type\":3,\"subtype\":2}},"
				+ "{\"id\":\"later\",\"event\":{\"type\":\"timer\",\"subtype\":\"session\"}},"
				+ "{\"id\":\"unhappy\",\"survey\":{\"question\":\"q1\",\"option\":\"o2\"},\"delay\":30},"
				+ "{\"id\":\"followUp\",\"event\":{\"type\":\"timer\",\"subtype\":\"pageView\",\"params\":{\"key\":\"unhappy\"}}}]",
				null);
		// Only the page view to home matches page.
		engine.onPageView("cart", 0);
		engine.onPageView("home", 0);
		// Session event 1 matches nothing; 2 matches launch.
		engine.onSessionEvent(1);
		engine.onSessionEvent(2);
		engine.triggerSessionTimer(60);
		// Answer o1 matches no rule and returns an empty JSON array, while o2 returns the matching
		// rule id.
		assertEquals("[]", engine.evaluateSurveyResponse("[{\"id\":\"q1\",\"options\":[{\"id\":\"o1\"}]}]"));
		assertEquals("[\"unhappy\"]", engine.evaluateSurveyResponse("[{\"id\":\"q1\",\"options\":[{\"id\":\"o2\"}]}]"));
		// The pageView timer keyed by unhappy fires followUp.
		engine.triggerPageViewTimer("unhappy", 30);
		assertEquals(5, recorder.actions.size());
		assertTrue(recorder.actions.get(0).startsWith("[page,"));
		assertTrue(recorder.actions.get(1).startsWith("[launch,"));
		assertTrue(recorder.actions.get(2).startsWith("[later,"));
		// The survey rule's action carries its delay of 30 and its id in the last argument.
		assertEquals("[unhappy, undefined, undefined, undefined, 30, unhappy]", recorder.actions.get(3));
		assertTrue(recorder.actions.get(4).startsWith("[followUp,"));
	}

	private void prepare(String aggDef, String aggValues, String rules, String aggMap) {
		engine.prepareEngine(aggDef, aggValues, rules, aggMap, RuntimeEnvironment.getApplication());
		assertTrue(engine.isInitialized());
	}

	private static String event(int subtype, String item) {
		// Every event built here is type 0 with timer 1; only the subtype and the item param vary.
		return "{\"type\":0,\"subtype\":" + subtype + ",\"timer\":1,\"params\":{\"item\":\"" + item + "\"}}";
	}

	private static int value(String aggMap, String id) {
		// Returns the value of the entry whose id matches, and throws AssertionError if the map
		// won't parse or has no such id.
		try {
			JSONArray state = new JSONArray(aggMap);
			for (int i = 0; i < state.length(); i++) {
				if (id.equals(state.getJSONObject(i).getString("id"))) {
					return state.getJSONObject(i).getInt("value");
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no " + id + " in " + aggMap);
	}

	/**
	 * Records the engine's callbacks so the tests can read them afterwards. Its record methods are
	 * synchronized.
	 */
	private static final class Recorder implements BkJsEngine.BkRuleEngineListener, BkJsEngine.EngineLogger {
		final List<String> actions = new ArrayList<>();
		final List<String> aggregates = new ArrayList<>();

		@Override
		public synchronized void onActionReceived(String eventName, String eventTag, String pushPayload,
				String offlineJsonData, String delayMessages, String surveyResponse) {
			// The six arguments in parameter order, as one list string such as [r1, t,
			// {"alert":"hi"}, undefined, 5, undefined].
			actions.add(java.util.Arrays.asList(eventName, eventTag, pushPayload, offlineJsonData, delayMessages,
					surveyResponse).toString());
		}

		@Override
		public synchronized void onAggregatesUpdate(String aggMap) {
			aggregates.add(aggMap);
		}

		@Override
		public void log(String message) {
		}

		synchronized String lastAggregates() {
			// The newest reported map; throws if the engine has reported none.
			return aggregates.get(aggregates.size() - 1);
		}
	}
}

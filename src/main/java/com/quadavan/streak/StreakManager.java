package com.quadavan.streak;

import android.content.Context;

import com.quadavan.ruleengine.RuleEngine;
import com.quadavan.utils.ClockUtils;

import java.util.TimeZone;

/**
 * Keeps the streaks: the aggregates marked "streak" count the days in a row on which their event
 * happened (the rule engine counts them by the local day number from today()). Made when the
 * campaigns are loaded, it breaks the streaks that missed a day, so getStreakData reports them as
 * 0 and the stored state follows.
 */
public class StreakManager {

	public StreakManager(Context context, RuleEngine engine) {
		if (engine != null) {
			engine.updateStreaks();
		}
	}

	/** Days since 1 January 1970 in the device's time zone: the day a streak counts. */
	public static long today() {
		long now = ClockUtils.now();
		return (now + TimeZone.getDefault().getOffset(now)) / 86400000L;
	}
}

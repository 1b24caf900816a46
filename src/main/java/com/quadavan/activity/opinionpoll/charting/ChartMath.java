package com.quadavan.activity.opinionpoll.charting;

/**
 * Sums and shares for the chart labels.
 */
public final class ChartMath {

	private ChartMath() {
	}

	public static int sum(int[] values) {
		int total = 0;
		for (int value : values) {
			total += value;
		}
		return total;
	}

	/**
	 * part as a percentage of total, rounded to one decimal; 0 when total is 0.
	 */
	public static float percentage(int part, int total) {
		if (total == 0) {
			return 0f;
		}
		return Math.round(part * 1000f / total) / 10f;
	}
}

package com.quadavan.activity.opinionpoll.charting;

import java.util.ArrayList;
import java.util.List;

/**
 * The bars of a chart with their colours (one per bar, repeated when there are fewer).
 */
public class BarDataSet {

	final List<BarEntry> entries;
	final String label;
	int[] colors = {0xFF50C7FF};
	float barSpacePercent = 15f;
	boolean drawValues = true;

	public BarDataSet(List<BarEntry> entries, String label) {
		this.entries = new ArrayList<>(entries);
		this.label = label;
	}

	public void setColors(int[] colors) {
		if (colors != null && colors.length > 0) {
			this.colors = colors;
		}
	}

	/** Share of each bar's slot left empty, in percent. */
	public void setBarSpacePercent(float percent) {
		barSpacePercent = Math.max(0f, Math.min(90f, percent));
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	int colorAt(int index) {
		return colors[index % colors.length];
	}
}

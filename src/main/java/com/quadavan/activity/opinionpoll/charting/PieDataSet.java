package com.quadavan.activity.opinionpoll.charting;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie chart with their colours.
 */
public class PieDataSet {

	final List<PieEntry> entries;
	final String label;
	final List<Integer> colors = new ArrayList<>();
	boolean drawValues = true;
	float sliceSpace;
	float selectionShift = 12f;

	public PieDataSet(List<PieEntry> entries, String label) {
		this.entries = new ArrayList<>(entries);
		this.label = label;
		colors.add(0xFF50C7FF);
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	/** Gap between slices, in degrees. */
	public void setSliceSpace(float degrees) {
		sliceSpace = Math.max(0f, degrees);
	}

	/** How far (dp) a highlighted slice moves out of the pie. */
	public void setSelectionShift(float shift) {
		selectionShift = shift;
	}

	public void setColors(List<Integer> colors) {
		if (colors != null && !colors.isEmpty()) {
			this.colors.clear();
			this.colors.addAll(colors);
		}
	}

	int colorAt(int index) {
		return colors.get(index % colors.size());
	}

	float total() {
		float total = 0f;
		for (PieEntry entry : entries) {
			total += entry.value;
		}
		return total;
	}
}

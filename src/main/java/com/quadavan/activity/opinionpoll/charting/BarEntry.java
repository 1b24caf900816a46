package com.quadavan.activity.opinionpoll.charting;

/**
 * One bar: its value, its position on the x axis and its label.
 */
public class BarEntry {

	final float value;
	final int xIndex;
	final String label;

	public BarEntry(float value, int xIndex, String label) {
		this.value = value;
		this.xIndex = xIndex;
		this.label = label;
	}
}

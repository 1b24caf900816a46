package com.quadavan.activity.opinionpoll.charting;

/**
 * One slice: its value and the index of its x label.
 */
public class PieEntry {

	final float value;
	final int xIndex;

	public PieEntry(float value, int xIndex) {
		this.value = value;
		this.xIndex = xIndex;
	}
}

/*
 * Holds the x labels and one slice set for a pie chart, plus the text size and colours for the
 * value and percent labels; the setters only store values.
 */
package com.quadavan.activity.opinionpoll.charting;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything a pie chart draws: the x labels and the slices.
 */
public class PieData {

	final List<String> xValues;
	final PieDataSet dataSet;
	float valueTextSize = 12f;
	int valueTextColor = Color.BLACK;
	int percentLabelColor = Color.BLACK;

	public PieData(List<String> xValues, PieDataSet dataSet) {
		// Copying the list keeps later changes to the caller's list out of the chart's labels.
		this.xValues = new ArrayList<>(xValues);
		this.dataSet = dataSet;
	}

	/** In sp. */
	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public void setPercentLabelColor(int color) {
		percentLabelColor = color;
	}
}

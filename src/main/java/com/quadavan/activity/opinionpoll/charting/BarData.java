package com.quadavan.activity.opinionpoll.charting;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything a bar chart draws: the x labels, the bar sets and an optional percentage per bar.
 */
public class BarData {

	final List<String> xValues;
	final List<BarDataSet> dataSets;
	Float[] percentValues;
	float valueTextSize = 12f;
	int valueTextColor = Color.BLACK;
	int percentTextColor = Color.BLACK;

	public BarData(List<String> xValues, List<BarDataSet> dataSets) {
		this.xValues = new ArrayList<>(xValues);
		this.dataSets = new ArrayList<>(dataSets);
	}

	/** Percentages drawn above the bars, by x index; a null entry draws nothing. */
	public void setPercentValues(Float[] percentValues) {
		this.percentValues = percentValues;
	}

	/** In sp. */
	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public void setPercentTextColor(int color) {
		percentTextColor = color;
	}

	float maxValue() {
		float max = 0f;
		for (BarDataSet set : dataSets) {
			for (BarEntry entry : set.entries) {
				max = Math.max(max, entry.value);
			}
		}
		return max;
	}
}

package com.quadavan.activity.opinionpoll.charting;

import android.graphics.Color;

/**
 * What a chart axis draws: its line, its labels and grid lines across the chart.
 */
public class AxisBase {

	boolean drawGridLines = true;
	boolean drawAxisLine = true;
	boolean drawLabels = true;
	int textColor = Color.DKGRAY;
	int axisLineColor = Color.GRAY;

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		drawAxisLine = enabled;
	}

	public void setDrawLabels(boolean enabled) {
		drawLabels = enabled;
	}
}

package com.quadavan.activity.opinionpoll.charting;

/**
 * The category axis of a bar chart.
 */
public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM
	}

	XAxisPosition position = XAxisPosition.BOTTOM;
	int labelSpacing;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	/** Number of labels left out between two drawn labels. */
	public void setLabelSpacing(int spacing) {
		labelSpacing = Math.max(0, spacing);
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setAxisLineColor(int color) {
		axisLineColor = color;
	}
}

package com.quadavan.activity.opinionpoll.charting;

/**
 * The row of colour keys under a chart.
 */
public class Legend {

	boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}

package com.quadavan.activity.opinionpoll.charting;

/**
 * The value axis of a bar chart (left or right side).
 */
public class YAxis extends AxisBase {
}

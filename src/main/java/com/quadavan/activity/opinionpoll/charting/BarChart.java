/*
 * Draws a bar chart from the BarData given to setData, working out its layout again on each
 * onDraw. The plot area is the padded view minus room for the y labels at the sides, a value row
 * on top, and the x labels and legend at the bottom. Inside it come the grid background, the
 * horizontal grid, the bars (scaled by ChartView's phase, so animateChart grows them), the value
 * labels, the vertical grid, the axes, the labels and the legend. Only setData redraws; the other
 * setters take effect on the next draw.
 */
package com.quadavan.activity.opinionpoll.charting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Locale;

/**
 * A bar chart drawn on a Canvas: one bar per entry, the x labels under the bars and the
 * percentages (or values) above them.
 */
public class BarChart extends ChartView {

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private BarData data;
	private int maxVisibleValueCount = 100;
	private boolean drawBarShadow;
	private boolean drawValueAboveBar = true;
	private boolean drawGridBackground = true;
	private boolean pinchZoom;

	public BarChart(Context context) {
		super(context);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	/** Above this many bars no value or percentage labels are drawn. */
	public void setMaxVisibleValueCount(int count) {
		maxVisibleValueCount = count;
	}

	/** Kept for the callers; the chart is not zoomable. */
	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public void setDrawBarShadow(boolean enabled) {
		drawBarShadow = enabled;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		drawValueAboveBar = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setYAxisTextColor(int color) {
		axisLeft.textColor = color;
		axisRight.textColor = color;
	}

	public void setYaxisColor(int color) {
		axisLeft.axisLineColor = color;
		axisRight.axisLineColor = color;
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	/** Grows the bars from the axis over durationMillis. */
	public void animateChart(int durationMillis) {
		animatePhase(durationMillis);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			return;
		}
		float text = textPaint.getTextSize();
		// The maximum is at least 1, so an all-zero chart draws flat bars instead of dividing by
		// zero. Its label is rounded up: a maximum of 7.2 is labelled "8".
		float max = Math.max(1f, data.maxValue());
		String maxLabel = String.format(Locale.US, "%d", (int) Math.ceil(max));
		// Each side with y labels reserves the width of the max label plus half a text height.
		float left = getPaddingLeft() + (axisLeft.drawLabels ? textPaint.measureText(maxLabel) + text / 2 : 0);
		float right = getWidth() - getPaddingRight() - (axisRight.drawLabels ? textPaint.measureText(maxLabel) + text / 2 : 0);
		// The top leaves 1.5 text heights for a value label above the tallest bar.
		float top = getPaddingTop() + text * 1.5f;
		float bottom = getHeight() - getPaddingBottom() - legendHeight() - (xAxis.drawLabels ? text * 1.5f : 0);
		// A view too small for the plot draws nothing.
		if (right <= left || bottom <= top) {
			return;
		}
		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(left, top, right, bottom, paint);
		}
		paint.setStrokeWidth(density);
		if (axisLeft.drawGridLines) {
			paint.setColor(Color.LTGRAY);
			for (int step = 1; step <= 4; step++) {
				// Four lines at quarter heights; the fourth lies on the top edge.
				float y = bottom - (bottom - top) * step / 4;
				canvas.drawLine(left, y, right, y, paint);
			}
		}
		// The slot count is the larger of the x-label count and the longest set, so every label
		// and bar gets a slot.
		int count = data.xValues.size();
		for (BarDataSet set : data.dataSets) {
			count = Math.max(count, set.entries.size());
		}
		float slot = count == 0 ? 0 : (right - left) / count;
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (BarDataSet set : data.dataSets) {
			// Example: width 400 with 4 slots gives slot 100; at 15% space each bar is 85 wide,
			// centred at left + 50 + 100 × xIndex.
			float barWidth = slot * (1 - set.barSpacePercent / 100f);
			for (BarEntry entry : set.entries) {
				float cx = left + slot * entry.xIndex + slot / 2;
				if (drawBarShadow) {
					paint.setColor(Color.rgb(225, 225, 225));
					canvas.drawRect(cx - barWidth / 2, top, cx + barWidth / 2, bottom, paint);
				}
				// Example: value 3 of max 6 at phase 0.5 reaches a quarter of the plot height.
				float barTop = bottom - (bottom - top) * (entry.value / max) * phase;
				paint.setColor(set.colorAt(entry.xIndex));
				canvas.drawRect(cx - barWidth / 2, barTop, cx + barWidth / 2, bottom, paint);
				// Above maxVisibleValueCount slots, the bars carry no labels.
				if (count <= maxVisibleValueCount) {
					String label = valueLabel(set, entry);
					if (label != null) {
						float y = drawValueAboveBar ? barTop - text / 3 : barTop + text;
						canvas.drawText(label, cx, y, textPaint);
					}
				}
			}
		}
		if (xAxis.drawGridLines) {
			paint.setColor(Color.LTGRAY);
			for (int i = 1; i < count; i++) {
				canvas.drawLine(left + slot * i, top, left + slot * i, bottom, paint);
			}
		}
		if (xAxis.drawAxisLine) {
			paint.setColor(xAxis.axisLineColor);
			float y = xAxis.position == XAxis.XAxisPosition.TOP ? top : bottom;
			canvas.drawLine(left, y, right, y, paint);
		}
		if (axisLeft.drawAxisLine) {
			paint.setColor(axisLeft.axisLineColor);
			canvas.drawLine(left, top, left, bottom, paint);
		}
		if (axisRight.drawAxisLine) {
			paint.setColor(axisRight.axisLineColor);
			canvas.drawLine(right, top, right, bottom, paint);
		}
		if (xAxis.drawLabels) {
			textPaint.setColor(xAxis.textColor);
			// Draws every (labelSpacing + 1)th label; spacing 1 draws indices 0, 2, 4.
			for (int i = 0; i < data.xValues.size(); i += xAxis.labelSpacing + 1) {
				canvas.drawText(data.xValues.get(i), left + slot * i + slot / 2, bottom + text * 1.2f, textPaint);
			}
		}
		// Each y axis shows only "0" at the bottom and the max label at the top, aligned away from
		// the plot.
		drawAxisLabels(canvas, axisLeft, maxLabel, left - text / 4, Paint.Align.RIGHT, top, bottom);
		drawAxisLabels(canvas, axisRight, maxLabel, right + text / 4, Paint.Align.LEFT, top, bottom);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(data.valueTextColor);
		// The legend takes the first set's colours, or gray when there are no sets.
		int[] colors = data.dataSets.isEmpty() ? new int[]{Color.GRAY} : data.dataSets.get(0).colors;
		drawLegend(canvas, data.xValues, colors);
	}

	/**
	 * Percentages win when the array covers the bar's x index, and a null percentage gives no
	 * label; otherwise the integer value is shown if the set draws values. This also sets
	 * textPaint's size and colour, which the drawing after it in onDraw uses. Example: 42.857
	 * gives "42.9%", with Locale.US keeping the decimal point.
	 */
	private String valueLabel(BarDataSet set, BarEntry entry) {
		Float[] percents = data.percentValues;
		textPaint.setTextSize(data.valueTextSize * getResources().getDisplayMetrics().scaledDensity);
		if (percents != null && entry.xIndex < percents.length) {
			textPaint.setColor(data.percentTextColor);
			return percents[entry.xIndex] == null ? null : String.format(Locale.US, "%.1f%%", percents[entry.xIndex]);
		}
		textPaint.setColor(data.valueTextColor);
		return set.drawValues ? String.format(Locale.US, "%d", (int) entry.value) : null;
	}

	private void drawAxisLabels(Canvas canvas, YAxis axis, String maxLabel, float x, Paint.Align align,
			float top, float bottom) {
		if (!axis.drawLabels) {
			return;
		}
		textPaint.setColor(axis.textColor);
		textPaint.setTextAlign(align);
		canvas.drawText("0", x, bottom, textPaint);
		canvas.drawText(maxLabel, x, top + textPaint.getTextSize() / 2, textPaint);
	}
}

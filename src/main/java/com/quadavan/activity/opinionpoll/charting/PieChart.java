/*
 * Draws a pie from PieData. Each onDraw fits the circle into the padded area above the legend,
 * shrunk by the selection shift so a highlighted slice pushed outward stays inside the view.
 * Slices sweep clockwise from rotationAngle, sized by their share times ChartView's phase. Value
 * and name labels, the centre text and the legend follow. There are three hole modes: no hole
 * (filled wedges), an opaque hole (filled wedges covered by a white disc) and a transparent hole
 * (stroked arcs forming a ring). Dragging a finger turns the pie while rotation is enabled.
 */
package com.quadavan.activity.opinionpoll.charting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import java.util.Locale;

/**
 * A pie (or ring, with the hole on) chart drawn on a Canvas. One slice can be highlighted: it is
 * moved out of the pie by the data set's selection shift.
 */
public class PieChart extends ChartView {

	private PieData data;
	private boolean usePercentValues;
	private boolean drawPercentageLabels = true;
	private boolean drawHole = true;
	private boolean holeTransparent;
	private boolean rotationEnabled = true;
	private boolean highlightEnabled = true;
	private boolean drawSliceText = true;
	private boolean extras;
	private float rotationAngle = 270f;
	private String centerText = "";
	private int highlightedIndex = -1;
	private float lastTouchAngle;
	private final RectF oval = new RectF();

	public PieChart(Context context) {
		super(context);
	}

	/** Slice labels show percentages instead of values. */
	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
	}

	public void setDrawPercentageLabelOnChart(boolean enabled) {
		drawPercentageLabels = enabled;
		invalidate();
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
	}

	public void setHoleColorTransparent(boolean transparent) {
		holeTransparent = transparent;
	}

	/** Where the first slice starts, in degrees clockwise from 3 o'clock. */
	public void setRotationAngle(int degrees) {
		rotationAngle = degrees;
	}

	public void setCenterText(String text) {
		centerText = text == null ? "" : text;
	}

	/** Lets the user turn the pie with a finger. */
	public void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public void setDrawSliceText(boolean enabled) {
		drawSliceText = enabled;
		invalidate();
	}

	/** Shows the highlighted slice's share in the centre. */
	public void setExtras(boolean enabled) {
		extras = enabled;
		invalidate();
	}

	public void setData(PieData data) {
		this.data = data;
		invalidate();
	}

	/** Highlights the slice of that x index; -1 clears. Only one data set exists. */
	public void highlightValue(int xIndex, int dataSetIndex) {
		// Any data set index other than 0 clears the highlight.
		highlightedIndex = dataSetIndex == 0 ? xIndex : -1;
		invalidate();
	}

	/** Grows the slices in over the longer of the two durations. */
	public void animateChart(int durationX, int durationY) {
		// Both axes share the one phase value, so the longer duration sets the animation's length.
		animatePhase(Math.max(durationX, durationY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!rotationEnabled) {
			return super.onTouchEvent(event);
		}
		// The touch angle around the view centre. A move adds the change since the last event, and
		// other events only record the angle, so the first move after a touch does not make the
		// pie jump.
		float angle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			rotationAngle += angle - lastTouchAngle;
			invalidate();
		}
		lastTouchAngle = angle;
		// While rotation is enabled, every touch event is consumed.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.dataSet == null) {
			return;
		}
		PieDataSet set = data.dataSet;
		// selectionShift is in dp; at density 2, a shift of 12 moves the slice 24px.
		float shift = set.selectionShift * density;
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom() - legendHeight();
		// Example: a 300×260 area with a 24px shift gives a radius of 130 − 24 = 106.
		float radius = Math.min(width, height) / 2f - shift;
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float total = set.total();
		// The ring is half the radius. When transparent, a stroke of that width centred at radius
		// − ring/2 covers the band from radius/2 to radius. When opaque, the white disc of radius
		// − ring covers the inner half.
		float ring = drawHole ? radius / 2f : 0f;
		paint.setStyle(drawHole && holeTransparent ? Paint.Style.STROKE : Paint.Style.FILL);
		paint.setStrokeWidth(ring);
		float drawRadius = drawHole && holeTransparent ? radius - ring / 2f : radius;
		// With a total of 0, a gray circle is drawn and the slice loop does not run.
		if (total <= 0) {
			paint.setColor(Color.LTGRAY);
			canvas.drawCircle(cx, cy, drawRadius, paint);
		}
		float start = rotationAngle;
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(data.valueTextSize * getResources().getDisplayMetrics().scaledDensity);
		for (int i = 0; total > 0 && i < set.entries.size(); i++) {
			PieEntry entry = set.entries.get(i);
			// Example: values 1 and 3 at phase 1 sweep 90° and 270°.
			float sweep = entry.value / total * 360f * phase;
			double mid = Math.toRadians(start + sweep / 2);
			boolean highlighted = highlightEnabled && entry.xIndex == highlightedIndex;
			// The highlighted slice moves outward along its mid-angle by the shift.
			float dx = highlighted ? (float) (Math.cos(mid) * shift) : 0f;
			float dy = highlighted ? (float) (Math.sin(mid) * shift) : 0f;
			oval.set(cx + dx - drawRadius, cy + dy - drawRadius, cx + dx + drawRadius, cy + dy + drawRadius);
			paint.setColor(set.colorAt(i));
			// Half of sliceSpace is cut from each side of the slice. The arc joins the centre only
			// when filled; the transparent ring mode strokes bare arcs.
			canvas.drawArc(oval, start + set.sliceSpace / 2, Math.max(0f, sweep - set.sliceSpace), !drawHole || !holeTransparent, paint);
			// Labels sit mid-ring when there is a hole, else at 65% of the radius.
			float labelRadius = drawHole ? radius - ring / 2f : radius * 0.65f;
			float lx = cx + dx + (float) (Math.cos(mid) * labelRadius);
			float ly = cy + dy + (float) (Math.sin(mid) * labelRadius);
			if (drawPercentageLabels && entry.value > 0) {
				textPaint.setColor(data.percentLabelColor);
				String value = usePercentValues ? String.format(Locale.US, "%.1f%%", entry.value / total * 100f)
						: String.format(Locale.US, "%d", (int) entry.value);
				canvas.drawText(value, lx, ly, textPaint);
				// The name label goes one line below the value label.
				ly += textPaint.getTextSize();
			}
			if (drawSliceText && set.drawValues && entry.xIndex < data.xValues.size()) {
				textPaint.setColor(data.valueTextColor);
				canvas.drawText(data.xValues.get(entry.xIndex), lx, ly, textPaint);
			}
			start += sweep;
		}
		if (drawHole && !holeTransparent) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(cx, cy, radius - ring, paint);
		}
		String center = centerText;
		// With extras on, the centre shows the share of the entry at highlightedIndex instead of
		// the centre text.
		if (extras && total > 0 && highlightedIndex >= 0 && highlightedIndex < set.entries.size()) {
			center = String.format(Locale.US, "%.1f%%", set.entries.get(highlightedIndex).value / total * 100f);
		}
		if (!TextUtils.isEmpty(center)) {
			textPaint.setColor(data.valueTextColor);
			canvas.drawText(center, cx, cy + textPaint.getTextSize() / 3, textPaint);
		}
		textPaint.setTextAlign(Paint.Align.LEFT);
		// The set's colour list is copied to an array for the legend, whose colour index wraps
		// around.
		int[] colors = new int[set.colors.size()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = set.colors.get(i);
		}
		drawLegend(canvas, data.xValues, colors);
	}
}

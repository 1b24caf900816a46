package com.quadavan.activity.opinionpoll.charting;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Shared part of the charts: paints, the grow-in animation and the legend row.
 */
abstract class ChartView extends View {

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final float density;
	final Legend legend = new Legend();
	/** 0..1: how far the data has grown in. */
	float phase = 1f;

	ChartView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		setMinimumHeight((int) (200 * density));
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** Fills the width; the height is what the parent sets, else the minimum (200dp). */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	public Legend getLegend() {
		return legend;
	}

	void animatePhase(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(Math.max(0, durationMillis));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				postInvalidate();
			}
		});
		animator.start();
	}

	/** Height the legend takes at the bottom, 0 when it is off. */
	float legendHeight() {
		return legend.enabled ? textPaint.getTextSize() * 2 : 0f;
	}

	/** Draws a colour square and the label of each entry in one row at the bottom. */
	void drawLegend(Canvas canvas, List<String> labels, int[] colors) {
		if (!legend.enabled || labels.isEmpty()) {
			return;
		}
		float size = textPaint.getTextSize();
		float x = getPaddingLeft();
		float y = getHeight() - getPaddingBottom() - size / 2;
		for (int i = 0; i < labels.size(); i++) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colors[i % colors.length]);
			canvas.drawRect(x, y - size, x + size, y, paint);
			x += size * 1.4f;
			String label = String.valueOf(labels.get(i));
			canvas.drawText(label, x, y, textPaint);
			x += textPaint.measureText(label) + size;
		}
	}
}

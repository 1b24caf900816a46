/*
 * Builds the two-state drawable for an option's check button. The checked state is filled and
 * stroked in the selected color, and every other state has a transparent fill with the normal
 * stroke color. The defaults are grey and light blue. When QuadaVanCore has UI preferences, their
 * option border colors for the activity type replace those defaults.
 */
package com.quadavan.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVanCore;
import com.quadavan.activity.DensityUtils;
import com.quadavan.activitymanager.BKActivityTypes;

public class DrawableUtils {

	/**
	 * The button drawable of an option: a square box for multiple selection, a circle otherwise,
	 * filled when checked. The option border colors of the UI preferences apply when set.
	 */
	public static StateListDrawable getCheckBoxSelector(Context context, boolean isMultiSelect, BKActivityTypes type) {
		BKUIPrefComponents.BKBGColors normal = new BKUIPrefComponents.BKBGColors();
		normal.setColor(Color.parseColor("#9E9E9E"));
		BKUIPrefComponents.BKBGColors selected = new BKUIPrefComponents.BKBGColors();
		selected.setColor(Color.parseColor("#50C8FF"));
		BKUIPrefComponents prefs = QuadaVanCore.getInstance().uiPrefs;
		// Without preferences, the hard-coded default colors stay.
		if (prefs != null) {
			prefs.setPreferencesForUIColor(normal, type, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_DEF_BORDER);
			prefs.setPreferencesForUIColor(selected, type, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_OPTION_SEL_BORDER);
		}
		int size = (int) DensityUtils.dpToPx(22, context);
		int stroke = (int) DensityUtils.dpToPx(2, context);
		StateListDrawable selector = new StateListDrawable();
		// The checked state must be added first: a StateListDrawable uses the first state that
		// matches, and WILD_CARD matches everything, so adding it first would hide the checked
		// look.
		selector.addState(new int[]{android.R.attr.state_checked},
				shape(isMultiSelect, size, selected.getColor(), stroke, selected.getColor()));
		selector.addState(StateSet.WILD_CARD, shape(isMultiSelect, size, Color.TRANSPARENT, stroke, normal.getColor()));
		return selector;
	}

	private static GradientDrawable shape(boolean square, int size, int fill, int stroke, int strokeColor) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(square ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
		if (square) {
			// Only the square box gets corners, a sixth of its size; at 22dp that is about 3.7dp.
			shape.setCornerRadius(size / 6f);
		}
		shape.setSize(size, size);
		shape.setColor(fill);
		shape.setStroke(stroke, strokeColor);
		return shape;
	}
}

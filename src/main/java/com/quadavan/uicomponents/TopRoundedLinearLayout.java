package com.quadavan.uicomponents;

import android.content.Context;

/**
 * A LinearLayout with only its top corners rounded (10dp).
 */
public class TopRoundedLinearLayout extends RoundedLinearLayout {

	public TopRoundedLinearLayout(Context context) {
		super(context, true);
	}
}

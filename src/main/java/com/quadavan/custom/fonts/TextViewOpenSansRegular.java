package com.quadavan.custom.fonts;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView in Open Sans Regular.
 */
public class TextViewOpenSansRegular extends TextView {

	public TextViewOpenSansRegular(Context context) {
		super(context);
		FontCache.apply(this, FontCache.REGULAR);
	}
}

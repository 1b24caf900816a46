package com.quadavan.custom.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font file of the assets "fonts" folder once. A file that cannot be read leaves the
 * widget on the system font.
 */
final class FontCache {

	static final String REGULAR = "OpenSans-Regular.ttf";
	static final String SEMI_BOLD = "OpenSans-Semibold.ttf";

	private static final Map<String, Typeface> cache = new HashMap<>();

	private FontCache() {
	}

	static synchronized Typeface get(Context context, String fileName) {
		if (!cache.containsKey(fileName)) {
			Typeface typeface = null;
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName);
			} catch (RuntimeException e) {
				// missing or unreadable font file: keep the system font
			}
			cache.put(fileName, typeface);
		}
		return cache.get(fileName);
	}

	static void apply(TextView view, String fileName) {
		Typeface typeface = get(view.getContext(), fileName);
		if (typeface != null) {
			view.setTypeface(typeface);
		}
	}
}

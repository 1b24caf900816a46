package com.quadavan.activity.badges;

/**
 * A campaign whose texts were fetched for a locale; its events carry that locale.
 */
public interface LocalizedActivity {

	/** The locale code the texts are in, or null when the campaign has no localized texts. */
	String getLocale();
}

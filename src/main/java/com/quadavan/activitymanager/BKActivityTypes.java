package com.quadavan.activitymanager;

/**
 * Kinds of campaign screen. getValue() is the declaration position, so it agrees with
 * UiUtils.parseActivityType, which indexes values() by the number.
 */
public enum BKActivityTypes {
	ACTIVITY_ANY,
	ACTIVITY_SURVEY,
	ACTIVITY_RATINGS,
	ACTIVITY_BANNER_AD,
	ACTIVITY_FULLSCREEN_AD,
	ACTIVITY_CUSTOM_AD,
	ACTIVITY_OPINION_POLL,
	ACTIVITY_TUTORIAL,
	ACTIVITY_IN_APP_MESSAGE,
	ACTIVITY_BADGES,
	ACTIVITY_SCREEN_TIPS,
	ACTIVITY_TRIVIA,
	ACTIVITY_WEB_COMPONENT,
	ACTIVITY_MINI_GAMES;

	public int getValue() {
		return ordinal();
	}

	/**
	 * @return the type with this value, ACTIVITY_ANY for an unknown one
	 */
	public static BKActivityTypes parse(int value) {
		BKActivityTypes[] types = values();
		return value >= 0 && value < types.length ? types[value] : ACTIVITY_ANY;
	}
}

package com.quadavan;

/**
 * The SDK's typed constants: event types and subtypes, inbox message types and de-listing types.
 * Each constant carries the int sent to the server and rule engine, read with getValue().
 */
public interface BKProperties {

	enum BKEventType {
		BK_EVENT_CUSTOM(0),
		BK_EVENT_PAGEVIEW(1),
		BK_EVENT_IN_APP_PURCHASE(2),
		BK_EVENT_SESSION(3),
		BK_EVENT_LOCATION(4),
		BK_EVENT_ACTIVITY(5);

		private final int value;

		BKEventType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Subtype 0 is left to custom events, so no named subtype uses it.
	 */
	enum BKEventSubType {
		BK_EVENT_APP_INSTALL(1),
		BK_EVENT_APP_LAUNCH(2),
		BK_EVENT_ATTRIBUTION(3),
		BK_EVENT_LOCATION(4),
		BK_EVENT_PAGEVIEW_NATIVE(5),
		BK_EVENT_PAGEVIEW_WEB(6),
		BK_SEVENT_ACTIVITY_REQUESTED(7),
		BK_SEVENT_ACTIVITY_TAKEN(8),
		BK_SEVENT_ACTIVITY_SKIPPED(9),
		BK_SEVENT_ACTIVITY_DONT_SHOW_AGAIN(10);

		private final int value;

		BKEventSubType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	enum BKInboxMessageType {
		AllNotifications(0),
		OnlyInAppNudges(1),
		OnlyPushNotifications(2);

		private final int value;

		BKInboxMessageType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	enum BKDeListingMessageType {
		Campaign(0);

		private final int value;

		BKDeListingMessageType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}

package com.quadavan.activity.inappmessage.pojos;

import com.quadavan.activity.badges.LocalizedActivity;

/**
 * An in-app message campaign. When its message has localized texts, it carries the locale the
 * inbox was fetched with.
 */
public class InAppCampaign implements LocalizedActivity {

	private final InAppMessage message;
	private final String locale;

	public InAppCampaign(InAppMessage message, String inboxLocale) {
		this.message = message;
		this.locale = message.getLocalizedTexts() == null ? null : inboxLocale;
	}

	public InAppMessage getMessage() {
		return message;
	}

	@Override
	public String getLocale() {
		return locale;
	}
}

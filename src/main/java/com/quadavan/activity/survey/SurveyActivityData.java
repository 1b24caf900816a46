package com.quadavan.activity.survey;

/**
 * Listener of a campaign screen's host: the views tell the host when the user finished, acted or
 * asked to close.
 */
public interface SurveyActivityData {

	/** An action (such as an in-app message button) was taken; the view has recorded it. */
	void onActionComplete();

	/** The campaign was answered and its closing animation, if any, has run. */
	void onActivityCompleted();

	/** The user closed the campaign without answering. */
	void onCloseRequested();
}

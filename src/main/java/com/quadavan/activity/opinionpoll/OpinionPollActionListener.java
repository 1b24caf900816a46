package com.quadavan.activity.opinionpoll;

import android.view.View;

/**
 * Actions of the opinion poll: submit a vote for an option, or skip (also how a finished poll is
 * dismissed).
 */
public interface OpinionPollActionListener {

	void onSkip(View view);

	void onSubmit(int selectedIndex, View view);
}

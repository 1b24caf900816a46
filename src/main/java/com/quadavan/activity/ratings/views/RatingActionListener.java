package com.quadavan.activity.ratings.views;

import android.view.View;

/**
 * Receives the two buttons of the rating redirection view (ids 500 and 501).
 */
public interface RatingActionListener {

	void onOkButtonClicked(View view);

	void onRedirectionClicked(View view);
}

package com.quadavan.activity.trivia.views;

/**
 * Hears the submit button of the trivia results screen.
 */
public interface SubmitListener {
    void onSubmit();
}

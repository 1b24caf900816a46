/*
 * The two outcomes of authentication; only the error carries a message.
 */
package com.quadavan.callback;

public interface BKAuthCallback {

	void onAuthenticationSuccess();

	void onAuthenticationError(String errorMessage);
}

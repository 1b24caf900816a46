/*
 * A notice, without arguments, that a response was received.
 */
package com.quadavan.callback;

public interface OptionSelectedCallback {

	void onResponseReceived();
}

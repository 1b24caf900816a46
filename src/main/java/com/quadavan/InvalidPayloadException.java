package com.quadavan;

/**
 * Thrown when an event payload holds a key or value the SDK can't send.
 */
public class InvalidPayloadException extends BKException {

	public InvalidPayloadException(String message) {
		super(message);
	}
}

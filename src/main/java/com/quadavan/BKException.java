/*
 * Checked exception that returns its detail message unchanged from both getMessage and toString,
 * so toString omits the class name.
 */
package com.quadavan;

/**
 * Exception carrying a QuadaVan error message
 * 
 */
public class BKException extends Exception {

	private String message;

	public BKException(String detailMessage) {
		super(detailMessage);
		message = detailMessage;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}

}

package com.quadavan.utils;

public class ColorUtils {

	/**
	 * True for "#RRGGBB" or "#AARRGGBB", the forms Color.parseColor takes in hex.
	 */
	public static boolean isValidHexColor(String color) {
		return color != null && color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
	}
}

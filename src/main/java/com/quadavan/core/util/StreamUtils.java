package com.quadavan.core.util;

import com.quadavan.utils.ConfigReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 *
	 * @return the text, or null when reading fails
	 */
	public static String readString(InputStream stream) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ConfigReader.copy(stream, out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			try {
				stream.close();
			} catch (IOException ignored) {
			}
		}
	}
}

package com.quadavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * File and stored-list helpers.
 */
public class ConfigReader {

	public static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Deletes the file, or the folder with all it holds. A missing file is left alone.
	 */
	public static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	/**
	 * Writes the bitmap as PNG to the path, making its folder; failures are only logged.
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			BKUtilLogger.showErrorLog("bk_test", "image not saved: " + path, e);
		}
	}

	/**
	 * Stores the list in the preferences under key, as comma-separated numbers.
	 */
	public static void saveList(Context context, String key, ArrayList<Integer> list) {
		PreferenceStore.getInstance(context).putString(key, TextUtils.join(",", list));
	}

	public static void remove(Context context, String key) {
		PreferenceStore.getInstance(context).putString(key, null);
	}

	/**
	 * The list saved under key, or null when none is saved.
	 */
	public static ArrayList<Integer> readIntegerList(Context context, String key) {
		String stored = PreferenceStore.getInstance(context).getString(key, null);
		if (stored == null) {
			return null;
		}
		ArrayList<Integer> list = new ArrayList<>();
		for (String item : TextUtils.split(stored, ",")) {
			if (!item.isEmpty()) {
				list.add(Integer.valueOf(item));
			}
		}
		return list;
	}
}

package com.quadavan.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/**
	 * Extracts every entry under dir and closes the stream. An entry whose path leads outside dir
	 * stops the extraction with an IOException.
	 */
	public static void unzip(ZipInputStream zip, String dir) throws IOException {
		try {
			File target = new File(dir);
			String targetPath = target.getCanonicalPath() + File.separator;
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(target, entry.getName());
				if (!file.getCanonicalPath().startsWith(targetPath)) {
					throw new IOException("Zip entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					int read;
					while ((read = zip.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				}
			}
		} finally {
			zip.close();
		}
	}
}

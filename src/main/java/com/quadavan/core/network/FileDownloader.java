/*
 * run does the whole transfer in one call. It sizes any existing file, sends a GET with an
 * optional Range, and checks the status. It then reports the start, streams the body in 8 KB
 * blocks with progress after each block, and reports completion only after the streams are closed
 * and the connection is released.
 */
package com.quadavan.core.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a local file when run (a blocking GET meant for its own thread). A part
 * left by an earlier run is resumed with a Range request. The listener is called on the running
 * thread; any failure, including an empty or bad URL, ends in onError.
 */
public class FileDownloader implements Runnable {
    private final String url;
    private final String localFile;
    private OnDownloadListener listener;

    public interface OnDownloadListener {
        void onStarted(String url, boolean isPart);

        void onDownloadProgress(String url, int length, int contentLength);

        void onCompleted(String url, String localFile);

        void onError(Exception e);
    }

    public FileDownloader(String url, String localFile) {
        this.url = url;
        this.localFile = localFile;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            File file = new File(localFile);
            // The length of an existing file is the resume point; 0 means a fresh download.
            long done = file.exists() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            String agent = NetworkHook.listener == null ? null : NetworkHook.listener.getUserAgent();
            if (agent != null)
                conn.setRequestProperty("User-Agent", agent);
            if (done > 0)
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            int status = conn.getResponseCode();
            // Only 200 and 206 continue. Any other status, such as 416 when the range starts past
            // the end, ends in onError.
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL)
                throw new IOException("HTTP " + status + " for " + url);
            // A 200 answer to a Range request restarts the file: the stream opens without append
            // and counting starts at 0.
            boolean isPart = status == HttpURLConnection.HTTP_PARTIAL;
            int length = isPart ? (int) done : 0;
            // Totals include the resumed part. For example, with 1000 bytes kept and a 206 of 500,
            // progress runs from 1000 to 1500; an unknown length stays -1.
            int contentLength = conn.getContentLength() < 0 ? -1 : conn.getContentLength() + length;
            if (listener != null)
                listener.onStarted(url, isPart);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, isPart)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    length += n;
                    if (listener != null)
                        listener.onDownloadProgress(url, length, contentLength);
                }
            } finally {
                conn.disconnect();
            }
            if (listener != null)
                listener.onCompleted(url, localFile);
        } catch (Exception e) {
            if (listener != null)
                listener.onError(e);
        }
    }
}

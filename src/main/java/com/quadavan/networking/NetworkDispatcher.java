/*
 * Each execute call runs an HttpURLConnection request on a shared pool of daemon threads. It sends
 * the given headers and an optional UTF-8 JSON body, then reads the success or error stream in
 * full. It maps the outcome to a code, a response and a message. A main-looper Handler then
 * delivers that outcome to the callback. The two other entry points both route into the
 * request-based execute.
 */
package com.quadavan.networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.quadavan.core.network.NetworkHook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a worker thread and reports each one to its callback on the main looper.
 * Any 2xx status is reported as 0; other statuses pass through; -1 means no status (I/O error or
 * timeout). The response is never null: the body text, "" when there is none, or a Bitmap for an
 * image request.
 */
public final class NetworkDispatcher {
    /**
     * Applied separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Threads are created on demand and reused. They are daemon threads, so pending requests do
     * not keep the process alive.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "quadavan-net");
        t.setDaemon(true);
        return t;
    });

    private NetworkDispatcher() {
    }

    public static void execute(final NetworkRequest request, final NetworkCallback callback) {
        // Posting through the main looper delivers the callback on the UI thread whichever thread
        // called execute.
        final Handler main = new Handler(Looper.getMainLooper());
        IO.execute(() -> {
            int code;
            Object response;
            String message;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setRequestMethod(request.method);
                // Set before the request's own headers, so a request that gives its own User-Agent
                // header replaces this one.
                String agent = NetworkHook.listener == null ? null : NetworkHook.listener.getUserAgent();
                if (agent != null)
                    conn.setRequestProperty("User-Agent", agent);
                for (Map.Entry<String, String> h : request.headers.entrySet())
                    conn.setRequestProperty(h.getKey(), h.getValue());
                if (request.body != null) {
                    conn.setDoOutput(true);
                    // Set after the request's headers, so it overrides any Content-Type they gave
                    // whenever a body is sent.
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(request.body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = conn.getResponseCode();
                message = conn.getResponseMessage() == null ? "" : conn.getResponseMessage();
                boolean ok = status >= 200 && status < 300;
                // An error status may come with no error stream; read then returns an empty array
                // and the response is "".
                byte[] bytes = read(ok ? conn.getInputStream() : conn.getErrorStream());
                conn.disconnect();
                code = ok ? 0 : status;
                response = new String(bytes, StandardCharsets.UTF_8);
                // An image is decoded only for 2xx replies. For example, a 200 reply carrying HTML
                // decodes to null and is reported as -1, with response "" and message "not an
                // image".
                if (ok && request.imageUrl != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    code = bitmap == null ? -1 : 0;
                    response = bitmap == null ? "" : bitmap;
                    if (bitmap == null)
                        message = "not an image";
                }
            } catch (Exception e) {
                // Any failure, including timeouts and bad URLs, is reported as -1 with the
                // exception's text as the message.
                code = -1;
                response = "";
                message = String.valueOf(e);
            }
            // Copied to final locals so the posted lambda can capture them.
            final int c = code;
            final Object r = response;
            final String m = message;
            main.post(() -> callback.onResponse(request.id, request.url, c, r, m));
        });
    }

    /** A plain GET of a ready URL. */
    public static void execute(String url, NetworkCallback callback) {
        // Request id 0 and no body, so no Content-Type is sent.
        execute(new NetworkRequest(0, "GET", url, null), callback);
    }

    public static void dispatch(NetworkRequest request, NetworkCallback callback) {
        execute(request, callback);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null)
            return out.toByteArray();
        try (InputStream s = in) {
            byte[] buf = new byte[8192];
            int n;
            // Reads until the stream reports its end with -1.
            while ((n = s.read(buf)) > 0)
                out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

package com.quadavan.networking;

/**
 * Receives the outcome of a NetworkDispatcher request on the main thread. responseCode is 0 for
 * any 2xx status, the HTTP status otherwise, and -1 when no status was received. response is the
 * body text (or a Bitmap for an image request) and is never null; message is the status line or
 * the error text.
 */
public interface NetworkCallback {
    void onResponse(int requestId, String url, int responseCode, Object response, String message);
}

package com.quadavan.networking;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request for NetworkDispatcher: an absolute URL, a method, headers and an optional JSON
 * body. When an image URL is set, the answer is decoded into a Bitmap.
 */
public class NetworkRequest {
    final int id;
    final String method;
    final String url;
    final String body;
    final Map<String, String> headers = new LinkedHashMap<>();
    String imageUrl;

    public NetworkRequest(int id, String method, String url, String body) {
        this.id = id;
        this.method = method;
        this.url = url;
        this.body = body;
    }

    public NetworkRequest header(String name, String value) {
        headers.put(name, value == null ? "" : value);
        return this;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

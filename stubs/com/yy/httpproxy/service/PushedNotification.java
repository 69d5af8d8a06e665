/*
 * Stand-in for the yy socket push client (com.yy.httpproxy), which no registry serves: no push server is
 * reached. ProxyClient keeps the uid, tags and topics it is given and hands on what arrives through its
 * deliver* calls (the stand-in for the socket) to the configured callbacks and notification handler.
 */
package com.yy.httpproxy.service;

import org.json.JSONObject;

public class PushedNotification {
    public String id;
    public String title;
    public String message;
    public String payload;

    public PushedNotification(String id, String title, String message, String payload) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.payload = payload;
    }

    /** From the "android" object of a pushed message: its title, message and payload. */
    public PushedNotification(String id, JSONObject android) {
        this(id, android.optString("title"), android.optString("message"),
                android.has("payload") ? String.valueOf(android.opt("payload")) : null);
    }
}

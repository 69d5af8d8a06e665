/*
 * Stand-in for the yy socket push client (com.yy.httpproxy), which no registry serves: no push server is
 * reached. ProxyClient keeps the uid, tags and topics it is given and hands on what arrives through its
 * deliver* calls (the stand-in for the socket) to the configured callbacks and notification handler.
 */
package com.yy.httpproxy.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConnectionService {
    private static final List<String> sClickedIds = Collections.synchronizedList(new ArrayList<String>());

    /** Reports a notification click to the push server; here it is only recorded. */
    public static void sendNotificationClick(String id) {
        sClickedIds.add(id);
    }

    public static List<String> getClickedIds() {
        return new ArrayList<>(sClickedIds);
    }
}

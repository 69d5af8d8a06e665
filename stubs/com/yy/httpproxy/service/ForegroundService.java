/*
 * Stand-in for the yy socket push client (com.yy.httpproxy), which no registry serves: no push server is
 * reached. ProxyClient keeps the uid, tags and topics it is given and hands on what arrives through its
 * deliver* calls (the stand-in for the socket) to the configured callbacks and notification handler.
 */
package com.yy.httpproxy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ForegroundService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Stand-in for the yy socket push client (com.yy.httpproxy), which no registry serves: no push server is
 * reached. ProxyClient keeps the uid, tags and topics it is given and hands on what arrives through its
 * deliver* calls (the stand-in for the socket) to the configured callbacks and notification handler.
 */
package com.yy.httpproxy;

import android.content.Context;

import com.yy.httpproxy.service.DnsHandler;
import com.yy.httpproxy.service.NotificationHandler;
import com.yy.httpproxy.subscribe.ConnectCallback;
import com.yy.httpproxy.subscribe.PushCallback;
import com.yy.httpproxy.util.Logger;

public class Config {
    final Context context;
    String host;
    ConnectCallback connectCallback;
    PushCallback pushCallback;
    Class<? extends NotificationHandler> notificationHandler;
    Class<? extends DnsHandler> dnsHandler;
    Class<? extends Logger> logger;

    public Config(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Config setHost(String host) {
        this.host = host;
        return this;
    }

    public Config setConnectCallback(ConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
        return this;
    }

    public Config setPushCallback(PushCallback pushCallback) {
        this.pushCallback = pushCallback;
        return this;
    }

    public Config setNotificationHandler(Class<? extends NotificationHandler> notificationHandler) {
        this.notificationHandler = notificationHandler;
        return this;
    }

    public Config setDnsHandler(Class<? extends DnsHandler> dnsHandler) {
        this.dnsHandler = dnsHandler;
        return this;
    }

    public Config setLogger(Class<? extends Logger> logger) {
        this.logger = logger;
        return this;
    }

    public String getHost() {
        return host;
    }
}

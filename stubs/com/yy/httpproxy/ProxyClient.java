/*
 * Stand-in for the yy socket push client (com.yy.httpproxy), which no registry serves: no push server is
 * reached. ProxyClient keeps the uid, tags and topics it is given and hands on what arrives through its
 * deliver* calls (the stand-in for the socket) to the configured callbacks and notification handler.
 */
package com.yy.httpproxy;

import android.os.Handler;
import android.os.Looper;

import com.yy.httpproxy.service.NotificationHandler;
import com.yy.httpproxy.service.PushedNotification;
import com.yy.httpproxy.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ProxyClient {
    private final Config config;
    private final String pushId = UUID.randomUUID().toString();
    private final Set<String> topics = new HashSet<>();
    private final Map<String, String> uid = new HashMap<>();
    private final Set<String> tags = new HashSet<>();
    private Logger logger;

    /** "Connects" on the main looper's next turn, as a socket would answer after the constructor returns. */
    public ProxyClient(Config config) {
        this.config = config;
        if (config.logger != null) {
            try {
                logger = config.logger.newInstance();
            } catch (Exception e) {
                logger = null;
            }
        }
        log("connect " + config.host);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ProxyClient.this.config.connectCallback != null) {
                    ProxyClient.this.config.connectCallback.onConnect(pushId);
                }
            }
        });
    }

    public void subscribeBroadcast(String topic) {
        topics.add(topic);
    }

    public void bindUid(Map<String, String> data) {
        uid.clear();
        uid.putAll(data);
    }

    public void unbindUid() {
        uid.clear();
    }

    public void setTags(Set<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }

    public String getPushId() {
        return pushId;
    }

    public Map<String, String> getUid() {
        return Collections.unmodifiableMap(uid);
    }

    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    /** A broadcast on a subscribed topic reaches the push callback; others are dropped. */
    public boolean deliverBroadcast(String topic, String data) {
        if (!topics.contains(topic) || config.pushCallback == null) {
            return false;
        }
        config.pushCallback.onPush(data);
        return true;
    }

    /** A notification goes to a new instance of the configured notification handler. */
    public void deliverNotification(PushedNotification notification) throws Exception {
        NotificationHandler handler = config.notificationHandler.newInstance();
        handler.handlerNotification(config.context, false, notification);
    }

    private void log(String message) {
        if (logger != null) {
            logger.log(android.util.Log.DEBUG, message, null);
        }
    }
}

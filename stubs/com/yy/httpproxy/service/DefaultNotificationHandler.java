/*
 * Stand-in for the yy socket push client (com.yy.httpproxy), which no registry serves: no push server is
 * reached. ProxyClient keeps the uid, tags and topics it is given and hands on what arrives through its
 * deliver* calls (the stand-in for the socket) to the configured callbacks and notification handler.
 */
package com.yy.httpproxy.service;

import android.content.Context;
import android.content.Intent;

public class DefaultNotificationHandler implements NotificationHandler {

    /** The action of the broadcasts that carry notifications inside the app. */
    public static String getIntentName(Context context) {
        return context.getPackageName() + ".YY_NOTIFICATION";
    }

    @Override
    public void handlerNotification(Context context, boolean backgrounded, PushedNotification notification) {
        showNotification(context, notification);
        sendArrived(context, notification);
    }

    protected void sendArrived(Context context, PushedNotification notification) {
        Intent intent = new Intent(getIntentName(context));
        intent.putExtra("cmd", 5);
        intent.putExtra("id", notification.id);
        context.sendBroadcast(intent);
    }

    protected void showNotification(Context context, PushedNotification notification) {
    }
}

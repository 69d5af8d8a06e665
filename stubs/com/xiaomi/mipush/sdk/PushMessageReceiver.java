/*
 * Stand-in for the Xiaomi MiPush SDK, which no registry serves: the message types and the receiver base
 * that turns MiPush broadcasts into these callbacks.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_MESSAGE = "key_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if ("com.xiaomi.mipush.RECEIVE_MESSAGE".equals(action) && message instanceof MiPushMessage) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        } else if ("com.xiaomi.mipush.MESSAGE_ARRIVED".equals(action) && message instanceof MiPushMessage) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (message instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) message);
        }
    }

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    /**
     * onReceive here never calls this or onReceivePassThroughMessage, while the MiPush SDK calls
     * them for registration results and pass-through messages.
     */
    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);
}

package com.netease.intelligent.host

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import code.solution.push.CustomNotificationHandler
import com.netease.intelligent.host.modules.push.PushUtil

/**
 * The host's push service. start() readies the push UI (PushUtil: connect events, notification
 * channel); the push client's notification handler binds this service (manifest meta-data
 * SERVICE_FOR_BIND_AND_RECEIVE_PUSH) and sends each pushed notification here to be shown.
 */
class HostService : Service() {
    private val messenger = Messenger(Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == CustomNotificationHandler.CMD_SHOW_NOTIFICATION) PushUtil.handleNotification(msg)
        true
    })

    override fun onBind(intent: Intent?): IBinder = messenger.binder

    companion object {
        fun start(context: Context) {
            PushUtil.start()
        }
    }
}

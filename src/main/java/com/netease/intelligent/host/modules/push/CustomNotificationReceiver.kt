/*
 * Handles push-notification broadcasts: a "cmd" extra of 3 is treated as a click and 5 as an
 * arrival, which is only logged. Clicks flagged fromNotification first make sure the home screen
 * is shown. After a delay, they check the payload's validTime and either run the click flow or
 * open the payload's expiredUrl. The click flow reports the notification id to ConnectionService
 * and parses the JSON payload with Gson. It stores any familyId query parameter as the current
 * family for the signed-in user, then routes to the payload URL through Entry.go.
 */
package com.netease.intelligent.host.modules.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.text.TextUtils

import code.solution.base.BaseActivity
import code.solution.base.BaseApplication
import code.solution.base.BaseException

import com.google.gson.Gson
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UtilException
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.host.modules.homeV5.HomeActivityV5
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.push.PushPayload
import com.yy.httpproxy.service.ConnectionService
import com.yy.httpproxy.service.PushedNotification

class CustomNotificationReceiver : BroadcastReceiver() {

    companion object {

        private val TAG = CustomNotificationReceiver::class.java.simpleName

        /**
         * The click is reported before the payload is read, so a notification with no id still has
         * its payload handled, and one with an empty payload stops after the report.
         */
        fun onNotificationClicked(notification: PushedNotification) {
            val gson = Gson()
            L.debug(TAG, "onNotificationClicked notification ${gson.toJson(notification)}")
            val id = notification.id
            if (!TextUtils.isEmpty(id)) {
                ConnectionService.sendNotificationClick(
                    id
                )
            }
            val payloadString = notification.payload
            L.debug(TAG, "onNotificationClicked payloadString $payloadString")
            if (!TextUtils.isEmpty(payloadString)) {
                // Only the data part of the parsed payload is used; a null data or a null url ends
                // the method without routing.
                val data = gson.fromJson(payloadString, PushPayload::class.java).data
                data?.apply {
                    url?.apply {
                        val uri = Uri.parse(this)
                        // Example: a url ending in ?familyId=42 stores 42 under a key built from
                        // the user's pid. A non-numeric value gives null from toLongOrNull, so
                        // nothing is stored, but routing still happens.
                        uri.getQueryParameter("familyId")?.toLongOrNull()?.apply {
                            SharedPrefsManager.getInstance(IntelligentApplication.INSTANCE).setLong("CURRENT_FAMILY_ID-${Auth.user.pid}", this)
                        }
                        // A UtilException from routing is logged and swallowed, so it does not
                        // propagate out of the click handling.
                        try {
                            Entry.go(url)
                        } catch (e: UtilException) {
                            L.exception(e)
                        }
                    }
                }
            }
        }

        fun onNotificationArrived(notification: PushedNotification) {
            L.debug(TAG, "onNotificationArrived notification${Gson().toJson(notification)}")
        }

        /**
         * Shared flag, set true while a fromNotification click is pending and set false once its
         * delayed block finishes.
         */
        var sNotificationClickHandling = false
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The default of -1 matches neither branch, so a broadcast without a cmd extra is ignored.
        val cmd = intent.getIntExtra("cmd", -1)
        var notification = PushUtil.getNotification(intent)
        if (cmd == 3) {
            if (intent.getBooleanExtra("fromNotification", false)) {
                // Milliseconds, despite the name: 200 when the home activity is already in front
                // and the app is foreground, 500 after asking the home screen to open.
                var delaySecond = 200
                var activity: BaseActivity? = null
                // A BaseException leaves activity null, which sends control down the showHome
                // path.
                try {
                    activity = BaseApplication.getRootActivity()
                } catch (e: BaseException) {
                    L.exception(e)
                }
                sNotificationClickHandling = true
                if (activity != null && activity is HomeActivityV5 && BaseApplication.isForeground()) {

                } else {
                    HostEntry.showHome()
                    delaySecond = 500
                }

                // The click is handled only after this delay, so it runs after showHome has been
                // requested.
                Handler().postDelayed({
                    val payload = PushUtil.getPayload(notification)
                    payload?.data?.let {
                        it.mcType
                        it.mcId
                    }

                    // validTime is compared with epoch milliseconds. A value of 0 or less, a null
                    // payload or null data all count as valid. Example: validTime 1000 at current
                    // time 2000 fails.
                    fun checkValid(): Boolean {
                        payload?.apply {
                            if (data != null && data!!.validTime > 0) {
                                if (data!!.validTime < System.currentTimeMillis())//已过期
                                    return false
                            }
                        }
                        return true
                    }
                    if (checkValid()) {
                        onNotificationClicked(notification)
                    } else {
                        try {
                            Entry.go(payload?.data!!.expiredUrl)
                        } catch (e: UtilException) {
                            L.exception(e)
                        }
                    }

                    // Reached on both the valid and the expired path.
                    sNotificationClickHandling = false
                }, delaySecond.toLong())
            } else {
                // Clicks not flagged fromNotification skip the home check, the delay and the
                // validity check.
                onNotificationClicked(notification)
            }
        } else if (cmd == 5) {
            onNotificationArrived(notification)

        }
    }
}

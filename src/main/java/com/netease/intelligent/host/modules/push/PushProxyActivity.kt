/*
 * Relays a notification click. On resume, if the launching intent carries cmd 3, it copies id,
 * title, message and payload into a new intent whose action comes from DefaultNotificationHandler,
 * and sends it as a broadcast through PushUtil. It then finishes itself whatever the cmd.
 */
package com.netease.intelligent.host.modules.push

import android.content.Intent

import com.netease.intelligent.base.framework.base.BaseActivity
import com.yy.httpproxy.service.DefaultNotificationHandler

class PushProxyActivity : BaseActivity() {
    override fun onResume() {
        super.onResume()
        var intent = getIntent()
        var cmd = intent.getIntExtra("cmd", -1)
        if (cmd == 3) {
            var notification = PushUtil.getNotification(intent)
            var intent = Intent(
                DefaultNotificationHandler.getIntentName(
                    this
                )
            )
            intent.putExtra("cmd", 3)
            intent.putExtra("id", notification.id)
            intent.putExtra("title", notification.title)
            intent.putExtra("message", notification.message)
            intent.putExtra("payload", notification.payload)
            // True here selects the delayed, validity-checked path in a receiver that reads this
            // extra.
            intent.putExtra("fromNotification", true)
            PushUtil.sendImplicitBroadcast(this, intent)
        }
        finish()
    }
}

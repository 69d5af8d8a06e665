/*
 * Feeds raw push messages to PushUtil.handleNotification and checks the system notifications that
 * result. A full message with a JSON payload string produces one notification, whose title comes
 * from the payload's data. Its tap intent goes through PushProxyActivity into home, where the
 * URL's familyId becomes the current family. A message without id and payload produces no
 * notification.
 */
package com.netease.intelligent.host.modules.push

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Message
import com.google.gson.JsonObject
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.host.modules.homeV5.HomeActivityV5
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.auth.Auth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A pushed message in the background shows a system notification; tapping it opens home, then its URL. */
@RunWith(AppTestRunner::class)
class PushUtilTest {

    @After
    fun tearDown() = code.solution.base.BaseApplication.finishAllActivities()

    @Test
    fun aNotificationIsShownAndItsTapOpensTheUrl() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        val app = RuntimeEnvironment.getApplication()
        val data = JsonObject().apply {
            // Everything in this data object reaches the app inside the payload string, not as
            // top-level push fields.
            addProperty("title", "设备提醒"); addProperty("content", "体脂秤电量低"); addProperty("viewType", 2)
            addProperty("url", "https://m.shop.example/notice?familyId=7")
        }
        val push = JsonObject().apply {
            addProperty("id", "push-1"); addProperty("title", "提醒"); addProperty("message", "体脂秤电量低")
            // The payload is JSON nested as a string, so it must be parsed twice: once with the
            // push and once on its own.
            addProperty("payload", JsonObject().apply { add("data", data) }.toString())
        }
        PushUtil.handleNotification(Message().apply { this.data = Bundle().apply { putString("data", push.toString()) } })

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        // The title shown is the payload's "设备提醒", not the push's top-level "提醒".
        assertEquals("设备提醒", shadowOf(notification).contentTitle.toString())
        val tap = shadowOf(notification.contentIntent).savedIntent
        // The notification's saved tap intent is replayed into PushProxyActivity, the way a user's
        // tap would start it.
        Robolectric.buildActivity(PushProxyActivity::class.java, tap).setup()
        HostTestSupport.open(HomeActivityV5::class.java)
        // The receiver opens the URL half a second after home.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        KernelTestSupport.waitFor {
            // The current family is stored per user under a key ending in the pid. It must become
            // 7, the familyId in the pushed URL.
            SharedPrefsManager.getInstance(app as code.solution.base.CustomContext).getLong("CURRENT_FAMILY_ID-${Auth.user.pid}") == 7L
        }
    }

    @Test
    fun aPushWithoutItsFieldsIsDropped() {
        val app = RuntimeEnvironment.getApplication()
        // No sign-in happens here. The message lacks id and payload, and must be dropped without a
        // notification.
        PushUtil.handleNotification(Message().apply { this.data = Bundle().apply { putString("data", """{"title":"提醒","message":"体脂秤电量低"}""") } })
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }
}

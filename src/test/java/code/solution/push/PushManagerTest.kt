/*
 * Drives PushManager through init, uid and tag binding, and message delivery on its client, using
 * a logger that discards output. The test class is subscribed to EventBus only while init runs and
 * the main looper idles, which is enough to catch the ConnectEvent. The bound uid and tags are
 * built from ENV and APP_NAME: "d", "smart" and uid 42 give d_smart_42. Only the event topic
 * reaches the PushCallback. A pushed notification comes back as an app broadcast carrying the
 * handler's intent name.
 */
package code.solution.push

import com.netease.intelligent.AppTestRunner
import com.yy.httpproxy.service.DefaultNotificationHandler
import com.yy.httpproxy.service.PushedNotification
import com.yy.httpproxy.subscribe.PushCallback
import com.yy.httpproxy.util.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class QuietLogger : Logger {
    override fun log(level: Int, message: String?, throwable: Throwable?) {}
}

@RunWith(AppTestRunner::class)
class PushManagerTest {
    /**
     * Filled by onConnect while the test is registered. Exactly one event is expected.
     */
    private val connects = mutableListOf<ConnectEvent>()

    @Subscribe
    fun onConnect(event: ConnectEvent) {
        connects.add(event)
    }

    @Test
    fun initBindAndDeliver() {
        val app = RuntimeEnvironment.getApplication()
        val pushes = mutableListOf<String>()
        // The uid and tags expected below are built from these static values.
        PushManager.ENV = "d"
        PushManager.APP_NAME = "smart"
        PushManager.APP_VERSION = "1.0"
        PushManager.APP_SOURCE = "official"
        EventBus.getDefault().register(this)
        try {
            PushManager.init(app, QuietLogger::class.java, PushCallback { pushes.add(it) }, "127.0.0.1")
            ShadowLooper.idleMainLooper()
        } finally {
            EventBus.getDefault().unregister(this)
        }
        assertTrue(connects.single().isConnected)
        assertEquals(PushManager.getPushId(), connects.single().uid)

        PushManager.bindUid(42)
        assertEquals("d_smart_42", PushManager.sClient.uid["uid"])
        assertTrue(PushManager.isUidEqual("d_smart_42", 42))
        assertFalse(PushManager.isUidEqual("d_smart_42", 43))
        PushManager.bindTag()
        assertEquals(setOf("d_smart", "d_smart_android", "1.0", "official"), PushManager.sClient.tags)
        PushManager.unbindUid()
        assertTrue(PushManager.sClient.uid.isEmpty())

        assertTrue(PushManager.sClient.deliverBroadcast("event", "{\"opType\":10}"))
        // Any other topic returns false and skips the callback, so pushes keeps a single entry.
        assertFalse(PushManager.sClient.deliverBroadcast("noti", "{}"))
        assertEquals(listOf("{\"opType\":10}"), pushes)

        PushManager.sClient.deliverNotification(PushedNotification("n1", "门锁", "有人回家", "{}"))
        // The notification is sent out as a broadcast, read back here from the shadow application.
        val arrived = shadowOf(app).broadcastIntents.last()
        assertEquals(DefaultNotificationHandler.getIntentName(app), arrived.action)
        assertEquals(5, arrived.getIntExtra(PushConstant.CMD, -1))
        assertEquals("有人回家", arrived.getStringExtra(PushConstant.MESSAGE))
    }
}

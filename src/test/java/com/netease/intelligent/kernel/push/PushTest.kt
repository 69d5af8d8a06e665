/*
 * Checks the path from the push client, which KernelTestSupport.start sets up, to subscribers of
 * Push.flowMsgType. The push helper builds the broadcast JSON the client receives: an opType, plus
 * a json object holding type, subtype and the payload. The first test shows that only EVENT pushes
 * with the subscribed type 0 and subtype 3 reach the subscriber, decoded into
 * ProductStatusChangeMessage. The second shows that a push with an empty payload does not keep
 * later pushes from arriving.
 */
package com.netease.intelligent.kernel.push

import code.solution.push.PushManager
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.kernel.KernelTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.AppServer

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class PushTest {
    private val server: AppServer = KernelTestSupport.start()

    /**
     * The payload goes through JSONObject.quote, so it arrives as a JSON string that holds JSON,
     * not as a nested object; for example, {} becomes the quoted text "{}".
     */
    private fun push(opType: Int, type: Int, subtype: Int, payload: String) =
        """{"android":{"payload":{"data":{"opType":$opType,"json":{"type":$type,"subtype":$subtype,"payload":${org.json.JSONObject.quote(payload)}}}}}}"""

    @Test
    fun pushedStatusReachesItsSubscriber() {
        // The kernel's start set up the push client.
        val client = PushManager.sClient
        assertNotNull(client)
        val received = ArrayList<ProductStatusChangeMessage>()
        Push.flowMsgType(PushType.Type_Common.value, ProductGenericPushSubType.Device_Status.value, ProductStatusChangeMessage::class.java)
            .subscribe { received.add(it) }

        // Only event pushes of the subscribed type and subtype get through, decoded.
        assertTrue(client.deliverBroadcast("event", push(NotificationData.OPTYPE.WIN, 0, 3, """{"equipId":"e0","status":1}""")))
        client.deliverBroadcast("event", push(NotificationData.OPTYPE.EVENT, 0, 2, """{"equipId":"e1","status":1}"""))
        client.deliverBroadcast("event", push(NotificationData.OPTYPE.EVENT, 0, 3, """{"equipId":"e2","status":1}"""))
        assertEquals(listOf(ProductStatusChangeMessage("e2", 1)), received)
    }

    @Test
    fun aBadPushDoesNotStopLaterPushes() {
        // test() attaches an RxJava TestObserver that records every value it receives.
        val received = Push.flowMsgType(PushType.Type_Common.value, ProductGenericPushSubType.Device_Status.value, ProductStatusChangeMessage::class.java).test()
        // The empty payload yields no message. The later e2 still arrives, so the subscription
        // survived the bad push.
        PushManager.sClient!!.deliverBroadcast("event", push(NotificationData.OPTYPE.EVENT, 0, 3, ""))
        PushManager.sClient!!.deliverBroadcast("event", push(NotificationData.OPTYPE.EVENT, 0, 3, """{"equipId":"e2","status":1}"""))
        received.assertValues(ProductStatusChangeMessage("e2", 1))
    }
}

/*
 * Checks the Tuya and Aliyun IoT parts of the hybrid module. The Tuya tests clear TuyaCloud, start
 * the kernel, sign in and init TuyaManager, in that order. They then go through
 * ensureLoginAndHome, whose home id is kept in shared preferences, a device page whose setting
 * host renames the Tuya device, and resetFactory. The Aliyun test inits AliIotManager and
 * registers the generated Flutter plug-ins on a new engine. It then calls the ali_iot channel
 * directly and reaches the plug-in's private strToMap through reflection.
 */
package com.netease.intelligent.hybrid

import com.aliyun.iot.aep.sdk.IoTSmart
import com.aliyun.iot.aep.sdk.framework.AApplication
import com.netease.ali_iot.AliIotPlugin
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.host.DeviceCard
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.hybrid.ali.AliIotManager
import com.netease.intelligent.hybrid.flutter.FlutterContainerActivity
import com.netease.intelligent.hybrid.tuya.TuyaManager
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.auth.Auth
import com.tuya.smart.android.user.api.ILoginCallback
import com.tuya.smart.android.user.bean.User
import com.tuya.smart.home.sdk.TuyaCloud
import com.tuya.smart.home.sdk.TuyaHomeSdk
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.HybridRoutes

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class TuyaAliyunTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * TuyaCloud is cleared first, and TuyaManager is initialised only after a user has signed in.
     */
    private fun startWithTuya() {
        TuyaCloud.reset()
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        TuyaManager.init(app)
    }

    @Test
    fun tuyaHomeAndDeviceCallsGoThroughTheSignedInSession() {
        startWithTuya()
        // The Tuya uid is the signed-in user's pid as a string.
        val pid = Auth.user.pid.toString()
        // A session the Tuya SDK kept for this account.
        TuyaHomeSdk.getUserInstance().loginWithUid("86", pid, "kept", object : ILoginCallback {
            override fun onSuccess(user: User?) = Unit
            override fun onError(code: String?, error: String?) = Unit
        })
        var home: Long? = null
        // The callback gets a success flag and the home id. home is set only when the call
        // succeeds.
        TuyaManager.ensureLoginAndHome { ok, id -> if (ok) home = id }
        KernelTestSupport.waitFor { home != null }
        // The new home id is kept and sent to the app's server, which then gives it back.
        assertEquals(home!!, SharedPrefsManager.getInstance(app as IntelligentApplication).getLong("TUYA_HOME_ID"))
        KernelTestSupport.waitFor { SharedPrefsManager.getInstance(app as IntelligentApplication).getBooleanFiled("TUYA_HOME_ID_SYNC_WITH_CLOUD") }

        // The device is added to the same home, under the sn that the app binds below.
        val device = TuyaCloud.addDevice(home!!, "SN-T1", "插座")
        // Its card on the home screen opens the product's Flutter page, whose setting host renames it in Tuya.
        val socket = EquipPresenter[41].bindEquip(Equip().apply { name = "智能插座"; sn = "SN-T1" }).await()
        DeviceCard.home()
        HostEntry.showEquipHome(socket.id)
        val controller = Robolectric.buildActivity(FlutterContainerActivity::class.java, HostTestSupport.startedIntent(FlutterContainerActivity::class.java)).setup()
        val page = controller.get()
        assertEquals("/41", page.flutterEngine!!.navigationChannel.routes[0])
        assertEquals(1, (page.intent.getSerializableExtra("equipment") as Equip).vender)
        // The new name is percent-encoded UTF-8 and must reach Tuya as the string asserted two
        // lines below.
        val renamed = page.bridge("nitbridge://setting/updateDeviceName?name=%E5%8D%A7%E5%AE%A4%E6%8F%92%E5%BA%A7")
        // On failure the assertion message is the whole reply.
        assertTrue(renamed.toString(), renamed.toString().contains("\"isSuccess\":true"))
        assertEquals("卧室插座", device.name)
        controller.pause().stop().destroy()
        DeviceCard.close()
        var reset = false
        // Only a success callback is given. Resetting a device the home holds removes it from
        // TuyaCloud.
        TuyaManager.resetFactory("SN-T1", { reset = true })
        KernelTestSupport.waitFor { reset }
        assertNull(TuyaCloud.owned("SN-T1"))
        // A device the home doesn't hold is reported, not reset.
        var error: String? = null
        // The success callback is null, and only the error message is kept.
        TuyaManager.resetFactory("SN-NONE", null) { _, msg -> error = msg }
        KernelTestSupport.waitFor { error != null }
    }

    @Test
    fun tuyaLoginWithoutAUsableTokenFailsAndIsReported() {
        startWithTuya()
        var result: Boolean? = null
        // No Tuya session was kept this time, so the callback gets false and the SDK stays logged
        // out.
        TuyaManager.ensureLoginAndHome { ok, _ -> result = ok }
        KernelTestSupport.waitFor { result != null }
        assertFalse(result!!)
        assertFalse(TuyaHomeSdk.getUserInstance().isLogin)
        // The failure is expected to leave at least one entry in HybridRoutes.logs().
        KernelTestSupport.waitFor { HybridRoutes.logs().isNotEmpty() }
    }

    @Test
    fun aliyunStartsAndTheFlutterPluginAnswersRequests() {
        // The application is cast to AApplication, so this needs IntelligentApplication to be one.
        AliIotManager.init(app as AApplication)
        assertNotNull(IoTSmart.getInitConfig())
        assertEquals("product_scope_all", IoTSmart.getProductScope())

        // A new engine outside any activity. The generated registrant attaches each plug-in the
        // build includes, ali_iot among them.
        val engine = FlutterEngine(app)
        GeneratedPluginRegistrant.registerWith(engine)
        var error: String? = null
        // Keeps error and notImplemented replies as text. Success replies are ignored.
        val reply = object : MethodChannel.Result {
            override fun success(result: Any?) = Unit
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { error = "$errorCode $errorMessage" }
            override fun notImplemented() { error = "notImplemented" }
        }
        // The arguments go as a map, with params given as a JSON string.
        assertTrue(engine.dartExecutor.dartCall("ali_iot", "request",
            hashMapOf("pid" to "p1", "url" to "/living/user/query", "version" to "1.0.0", "params" to "{\"a\":1}"), reply))
        // Logged in with the pid, the request reaches the (unreachable) cloud and fails as an error reply.
        assertTrue(error!!, error!!.startsWith("-1 ") && error!!.contains("/living/user/query"))
        // A method other than request is answered with notImplemented.
        engine.dartExecutor.dartCall("ali_iot", "other", null, reply)
        assertEquals("notImplemented", error)

        // Params whose array holds plain values keep the array and every key after it.
        val strToMap = AliIotPlugin::class.java.getDeclaredMethod("strToMap", String::class.java)
        strToMap.isAccessible = true
        assertEquals(mapOf("ids" to listOf(1, 2), "b" to 3), strToMap.invoke(AliIotPlugin(), "{\"ids\":[1,2],\"b\":3}"))
    }
}

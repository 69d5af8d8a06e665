/*
 * Tests the developer demo screen by three routes. The first reaches it as a user would, by
 * long-pressing the family name on the home screen in a "dev" build, then presses the Tuya buttons
 * in pairing order. The second opens it with DemoEntry.show and checks that the API demo's bind
 * reaches the server. The third walks the address picker down three levels and reads the confirmed
 * choice from a toast. Build type, privacy flag and Tuya state are global, so tearDown puts them
 * back.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View
import android.widget.TextView
import com.netease.addresspick.address.view.AddressPickDialog
import androidx.viewpager2.widget.ViewPager2
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.util.PrivacyLiveData
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.host.R
import com.netease.intelligent.host.api.HostEntry
import com.netease.intelligent.host.modules.homeV5.HomeActivityV5
import com.netease.intelligent.kernel.KernelTestSupport
import com.tuya.smart.home.sdk.TuyaActivatorStandIn
import com.tuya.smart.home.sdk.TuyaCloud
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * The developer demo screen, opened by a long press on the family name in a non-release build: its
 * Tuya buttons sign in, make a home, fetch a pairing token and pair a device in AP mode.
 */
@RunWith(AppTestRunner::class)
class DemoActivityTest {

    /**
     * Undoes the build type, privacy flag and Tuya cloud state that the first test changes, then
     * closes the activities, so later tests do not inherit them.
     */
    @After
    fun tearDown() {
        MiscUtils.sBuildType = ""
        PrivacyLiveData.value = false
        TuyaCloud.reset()
        code.solution.base.BaseApplication.finishAllActivities()
    }

    @Test
    fun theTuyaButtonsPairADeviceStepByStep() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        // "dev" is a non-release build type, and the long press on the family name opens the demo
        // screen only in such a build.
        MiscUtils.sBuildType = "dev"
        // The protocol was agreed (as LaunchActivity reports it): Tuya starts.
        PrivacyLiveData.value = true
        HostEntry.showHome()
        val home = HostTestSupport.open(HomeActivityV5::class.java)
        // Page 1 of the home pager holds the family name view that takes the long press. The wait
        // below lets it show before the press.
        home.findViewById<ViewPager2>(R.id.vp).currentItem = 1
        KernelTestSupport.waitFor { home.findViewById<View>(com.netease.intelligent.R.id.ll_family)?.isShown == true }
        home.findViewById<View>(com.netease.intelligent.R.id.ll_family).performLongClick()
        val demo = HostTestSupport.open(DemoActivity::class.java)
        val prefs = SharedPrefsManager.getInstance(demo)

        // The buttons are pressed in the order pairing needs: sign in, home, token, device. The
        // home and token steps are checked through the preferences they save.
        demo.findViewById<View>(com.netease.intelligent.R.id.tuya_register).performClick()
        demo.findViewById<View>(com.netease.intelligent.R.id.tuya_sync_or_create_home).performClick()
        assertTrue(prefs.getString("TUYA_HOME").contains("default"))
        demo.findViewById<View>(com.netease.intelligent.R.id.tuya_bind_token).performClick()
        assertTrue(prefs.getString("TUYA_BIND_TOKEN").isNotBlank())
        // The activator is given the id "tuya-demo-1" before the pair button is pressed. The wait
        // below then looks for that id in the saved TUYA_DEVICE value.
        TuyaActivatorStandIn.pairingMode("tuya-demo-1")
        demo.findViewById<View>(com.netease.intelligent.R.id.tuya_bind_device).performClick()
        KernelTestSupport.waitFor { prefs.getString("TUYA_DEVICE").contains("tuya-demo-1") }
    }

    @Test
    fun theApiDemoBindsItsTestEquipment() {
        val server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        // DemoEntry.show opens the demo screen directly, skipping the home screen and long press
        // used by the first test.
        DemoEntry.show()
        HostTestSupport.open(DemoActivity::class.java).findViewById<View>(com.netease.intelligent.R.id.api_test).performClick()
        val api = HostTestSupport.open(ApiDemoActivity::class.java)
        api.findViewById<View>(com.netease.intelligent.R.id.equipBind).performClick()
        // Passes once the server's equipment list holds an entry named "测试API设备", the name the API
        // demo binds.
        KernelTestSupport.waitFor { server.equips().any { it.asJsonObject.get("name").asString == "测试API设备" } }
    }

    @Test
    fun theAddressPickShowsTheAddressPicked() {
        // No server or sign-in is needed here, because the address picker and the toast stay on
        // the device.
        DemoEntry.show()
        HostTestSupport.open(DemoActivity::class.java).findViewById<View>(com.netease.intelligent.R.id.address_pick).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AddressPickDialog
        // The picker is measured at 720 pixels wide, up to 1280 high, and laid out before each
        // pick, so its item text views exist to be found. The main looper is idled first so the
        // level loaded by the previous pick is in place.
        fun pick(name: String) {
            ShadowLooper.idleMainLooper()
            dialog.picker.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
            dialog.picker.layout(0, 0, 720, dialog.picker.measuredHeight)
            HostTestSupport.views(dialog.picker, TextView::class.java).first { it.text == name }.performClick()
        }
        // Picks go from province to city to district, each from the list the previous pick opened.
        pick("浙江")
        pick("杭州")
        pick("滨江区")
        dialog.findViewById<View>(com.netease.addresspick.R.id.btn_confirm_address_manage).performClick()
        ShadowLooper.idleMainLooper()
        val shown = ShadowToast.getLatestToast().view!!.findViewById<TextView>(com.netease.intelligent.R.id.message).text.toString()
        // The toast text is passed as the failure message. It must hold both the confirm flag and
        // the district chosen last.
        assertTrue(shown, shown.contains("\"confirm\":true") && shown.contains("滨江区"))
    }
}

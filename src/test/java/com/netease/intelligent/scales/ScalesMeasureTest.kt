package com.netease.intelligent.scales

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.app.modules.bind.MacAddressUtil
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.vender.share.ImageShareDialog
import com.netease.intelligent.scales.modules.bluetooth.connect.ConnectService
import com.netease.intelligent.scales.modules.bluetooth.connect.IConnectService
import com.netease.intelligent.scales.modules.measure.MeasureActivity
import com.netease.intelligent.scales.modules.measure.MeasureFailActivity
import com.netease.intelligent.scales.modules.measure.MeasureResultActivity
import com.netease.intelligent.scales.modules.measure.MeasureResultDetailActivity
import com.netease.intelligent.scales.modules.measure.MeasureUnFitConditionActivity
import com.netease.intelligent.scales.modules.measure.MeasureUnknownActivity
import com.netease.intelligent.scales.modules.measure.ScalesMeasureTrendActivity
import com.netease.intelligent.scales.modules.measure.views.ScalesMeasureResultItem
import com.netease.intelligent.scales.modules.measure.views.ScalesMeasureResults
import com.netease.intelligent.scales.modules.share.health.HealthEvaluateActivity
import com.netease.intelligent.scales.modules.user.UserAddActivity
import com.netease.intelligent.scales.util.ScalesManager
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.KrellScale

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class ScalesMeasureTest {
    private val server = KernelTestSupport.start()
    private val scale = KrellScale()

    @After
    fun tearDown() = ScalesTestSupport.tearDown()

    /** Home, connected and synced, then "measure": the screen that waits for the scale. */
    private fun measureScreen(): MeasureActivity {
        KernelTestSupport.phoneSignIn()
        ScalesTestSupport.enableBluetooth()
        val equip = ScalesTestSupport.bindScale()
        val user = ScalesTestSupport.addUser(equip)
        val home = ScalesTestSupport.openHome(equip)
        ScalesTestSupport.connect(scale)
        // Synced: the answer comes at once (blocking on it here would hold the main looper its chain runs on).
        KernelTestSupport.waitFor { ScalesManager.isReady().test().values() == listOf(true) }
        KernelTestSupport.waitFor { home.findViewById<View>(R.id.scales_start_measure)?.isShown == true }
        home.findViewById<View>(R.id.scales_start_measure).performClick()
        val measure = HostTestSupport.open(MeasureActivity::class.java)
        KernelTestSupport.waitFor { scale.selectedUser == user.equipUserId.toLong() }
        return measure
    }

    /** Job 3: the user stands on the scale; the result is saved and the result screen shows it. */
    @Test
    fun aWeighingOpensTheResultWithScoreAndIndicators() {
        measureScreen()
        scale.weigh()
        val result = HostTestSupport.open(MeasureResultActivity::class.java)
        KernelTestSupport.waitFor { result.findViewById<TextView>(R.id.scales_measure_score).text.toString() == "86" }
        val groups = listOf(R.id.scales_first, R.id.scales_second).map { result.findViewById<ScalesMeasureResults>(it) }
        val shown = groups.filter { it.visibility == View.VISIBLE }.sumOf { group ->
            (1..12).count { i -> group.findViewById<ScalesMeasureResultItem>(resId("result_item$i")).visibility == View.VISIBLE }
        }
        // Nine indicators and body age.
        assertEquals(10, shown)
    }

    /** A weighing the scale couldn't match to a user (user 0) opens the fail page. */
    @Test
    fun aWeighingWithoutAUserOpensTheFailPage() {
        measureScreen()
        scale.selectedUser = 0
        scale.weigh()
        val fail = HostTestSupport.open(MeasureFailActivity::class.java)
        assertEquals("65.0", fail.findViewById<TextView>(R.id.tv_value).text.toString())
    }

    /** A weighing the scale can't place but finds near a stored user asks "is it you?"; "yes" saves it for that user. */
    @Test
    fun aWeighingNearAUserAsksWhetherItIsThem() {
        val measure = measureScreen()
        scale.selectedUser = 0
        scale.measurement.weight = 690
        scale.weigh()
        val unknown = HostTestSupport.open(MeasureUnknownActivity::class.java)
        KernelTestSupport.waitFor { unknown.findViewById<TextView>(R.id.tv_content).text.toString() == "请问你是 小明 吗？" }
        unknown.findViewById<View>(R.id.btn_is_me).performClick()
        shadowOf(measure).receiveResult(unknown.intent, shadowOf(unknown).resultCode, shadowOf(unknown).resultIntent)
        HostTestSupport.open(MeasureResultActivity::class.java)
        KernelTestSupport.waitFor { server.data().size() == 1 }
    }

    /** Outside the ages the scale measures (8..82), measuring opens the page that says so. */
    @Test
    fun aUserOutsideTheAgesOpensTheUnfitPage() {
        KernelTestSupport.phoneSignIn()
        val equip = ScalesTestSupport.bindScale()
        ScalesTestSupport.addUser(equip, age = 85)
        val home = ScalesTestSupport.openHome(equip)
        // The user is loaded once the target weight line shows.
        KernelTestSupport.waitFor {
            home.findViewById<TextView>(R.id.scales_home_header_setting_weight_target_text_view)?.text?.toString() == "设置目标体重"
        }
        home.findViewById<View>(R.id.scales_start_measure).performClick()
        HostTestSupport.open(MeasureUnFitConditionActivity::class.java)
    }

    /** With no user on the scale yet, "measure" opens adding one for this scale. */
    @Test
    fun measuringWithNoUserAddsOneFirst() {
        KernelTestSupport.phoneSignIn()
        val equip = ScalesTestSupport.bindScale()
        val home = ScalesTestSupport.openHome(equip)
        KernelTestSupport.waitFor { home.findViewById<View>(R.id.scales_start_measure)?.isShown == true }
        home.findViewById<View>(R.id.scales_start_measure).performClick()
        assertEquals(equip.id, HostTestSupport.open(UserAddActivity::class.java).intent.getStringExtra("equipId"))
    }

    /** Job 4: an indicator opens its detail, and the detail its trend among the nine. */
    @Test
    fun anIndicatorOpensItsDetailAndItsTrend() {
        measureScreen()
        scale.weigh()
        val result = HostTestSupport.open(MeasureResultActivity::class.java)
        KernelTestSupport.waitFor { result.findViewById<TextView>(R.id.scales_measure_score).text.toString() == "86" }
        // Body fat: a graded indicator, its mark placed on the scale bar.
        val item = listOf(R.id.scales_first, R.id.scales_second).flatMap { group -> (1..12).map { result.findViewById<ScalesMeasureResults>(group).findViewById<ScalesMeasureResultItem>(resId("result_item$it")) } }
            .first { it.findViewById<TextView>(R.id.scales_measure_name).text.toString() == "体脂率" }
        item.performClick()

        val detail = HostTestSupport.open(MeasureResultDetailActivity::class.java)
        assertEquals("体脂率", detail.supportActionBar?.title)
        val value = detail.findViewById<TextView>(R.id.tv_value).text.toString()
        assertTrue(value, item.findViewById<TextView>(R.id.scales_measure_value).text.startsWith(value))
        shadowOf(detail).clickMenuItem(R.id.menu_history)
        val trend = HostTestSupport.open(ScalesMeasureTrendActivity::class.java)
        KernelTestSupport.waitFor { trend.findViewById<ViewPager>(R.id.scales_view_pager).adapter != null }
        assertEquals(9, trend.findViewById<ViewPager>(R.id.scales_view_pager).adapter!!.count)
    }

    /** Job 7: the health evaluation, drawn to a picture, goes to the share dialog. */
    @Test
    fun theHealthEvaluationIsSharedAsAPicture() {
        measureScreen()
        scale.weigh()
        val result = HostTestSupport.open(MeasureResultActivity::class.java)
        KernelTestSupport.waitFor { result.findViewById<TextView>(R.id.scales_measure_score).text.toString() == "86" }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(result).clickMenuItem(R.id.menu_share)
        val health = HostTestSupport.open(HealthEvaluateActivity::class.java)
        health.findViewById<View>(R.id.scales_flow_share_btn).performClick()
        // The picture is taken 350 ms later, on the next layout pass.
        KernelTestSupport.waitFor {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == ImageShareDialog::class.java.name }
        }
    }

    /** Job 3: the user disconnects the scale through the connect service and it connects again; a weighing then is saved once. */
    @Test
    fun aWeighingAfterTheUserReconnectsIsSavedOnce() {
        measureScreen()
        val app = RuntimeEnvironment.getApplication()
        var link: IConnectService? = null
        app.bindService(Intent(app, ConnectService::class.java), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) { link = IConnectService.Stub.asInterface(service) }
            override fun onServiceDisconnected(name: ComponentName) {}
        }, Context.BIND_AUTO_CREATE)
        KernelTestSupport.waitFor { link != null }
        val selects = scale.commands.count { it == 0x38 }
        link!!.disconnect()
        // Connected again to the device it knows, without a scan: the scale takes the new link.
        val mac = MacAddressUtil.id2MacAddress(ScalesTestSupport.MAC_ID)
        val device = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.getRemoteDevice(mac)
        link!!.connect(mac, null)
        KernelTestSupport.waitFor { shadowOf(device).bluetoothGatts.size == 2 }
        ScalesTestSupport.attach(scale, device)
        // The measure screen listens again and selects the user anew.
        KernelTestSupport.waitFor { scale.commands.count { it == 0x38 } > selects }

        scale.weigh()
        HostTestSupport.open(MeasureResultActivity::class.java)
        // A second save would come in the same moment as the first.
        val settled = System.currentTimeMillis() + 1000
        KernelTestSupport.waitFor { server.data().size() > 0 && System.currentTimeMillis() > settled }
        assertEquals(1, server.data().size())
    }

    private fun resId(name: String) = RuntimeEnvironment.getApplication().resources.getIdentifier(name, "id", RuntimeEnvironment.getApplication().packageName)
}

/*
 * Exercises the robot's settings and schedule screens end to end. Each test opens a screen through
 * SettingEntry and clicks or switches its real views. It then waits for the change to appear in
 * the robot record (settings, controls, orders, logs) or in the server's equip list. bindVacuum
 * signs in, binds one equip and focuses SweeperManager on it before any screen opens. release
 * restores the default time zone, which one test changes, and tears the manager down. Activities
 * started by a click are either fetched with HostTestSupport.open or rebuilt with Robolectric from
 * their started intent, and their results are passed back by hand through receiveResult.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import code.solution.widget.dialog.FlyPlainDialogActivity
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.activity.RestoreFactoryActivity
import com.netease.intelligent.base.widget.visibleinfolist.VisibleSwitchItem
import com.netease.intelligent.components.sweeper.Sweeper
import com.netease.intelligent.host.modules.EquipComponentManager
import com.netease.intelligent.host.modules.shareequip.addshareequipentry.AddShareEquipActivity
import com.netease.intelligent.hybrid.webview.WebViewActivity
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.activity.EquipAliasEditActivity
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.vender.share.CustomLayoutShareDialog
import com.netease.intelligent.kernel.widget.VisibleEquipAliasItem
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.DeviceControlTypeEnum
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.netease.intelligent.base.R as BaseR
import standin.AppServer
import standin.SweeperRoutes
import java.util.TimeZone

/** The robot's settings and schedules, opened from the home screen's settings button (SettingEntry). */
@RunWith(AppTestRunner::class)
class SweeperSettingTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: AppServer
    private lateinit var equip: Equip
    private lateinit var robot: SweeperRoutes.Robot
    /**
     * This is captured when the test instance is created, so release can restore it after one test
     * switches to Asia/Shanghai.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun bindVacuum() {
        server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        SweeperConfig.productId = 9
        equip = EquipPresenter[9].bindEquip(Equip().apply { name = "扫地机"; sn = "SN-RV" }).await()
        robot = SweeperRoutes.robot(server, equip.id)!!
        SweeperManager.get().focusEquip(equip)
        Robolectric.buildActivity(EquipAliasEditActivity::class.java, EquipAliasEditActivity.bindIntent(app, equip)).setup()
    }

    @After
    fun release() {
        TimeZone.setDefault(zone)
        SweeperManager.get().onDestroy()
    }

    private fun confirmDialog() = HostTestSupport.open(FlyPlainDialogActivity::class.java)
        .findViewById<View>(code.solution.widget.dialog.R.id.dialog_ok).performClick()

    /**
     * Reads one key of the robot's settings JSON as an Int. A missing key makes Gson's get return
     * null, so the call fails rather than yielding a default.
     */
    private fun setting(key: String) = robot.settings.get(key).asInt

    /** The settings screen, as the home screen's settings button opens it. */
    private fun settings(): SettingActivity {
        SettingEntry.showSetting(app)
        return HostTestSupport.open(SettingActivity::class.java)
    }

    @Test
    fun robotSettingsAndLocateReachTheRobot() {
        // Shanghai is UTC+8. That is why the time-zone step below waits for 8 * 3600 = 28800, the
        // offset in seconds.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        val settings = settings()
        settings.findViewById<View>(R.id.ti_locate).performClick()
        // This is exact list equality, so locate must be the first and only control sent so far.
        KernelTestSupport.waitFor { robot.controls == listOf(DeviceControlTypeEnum.LocateRobot.value) }

        settings.findViewById<View>(R.id.ti_robot).performClick()
        val screen = HostTestSupport.open(SettingRobotActivity::class.java)
        val voice = screen.findViewById<VisibleSwitchItem>(R.id.si_voice)
        // The switch must first show the robot's voice setting as on. Only then is
        // setChecked(false) a real change.
        KernelTestSupport.waitFor { voice.isChecked() }
        voice.setChecked(false)
        KernelTestSupport.waitFor { setting("voiceEnable") == 0 }
        screen.findViewById<VisibleSwitchItem>(R.id.si_dnd).setChecked(true)
        KernelTestSupport.waitFor { setting("quietMode") == 1 }
        screen.findViewById<VisibleSwitchItem>(R.id.si_boost).setChecked(true)
        KernelTestSupport.waitFor { setting("carpetTurbo") == 1 }

        screen.findViewById<View>(R.id.ti_time_zone).performClick()
        // Confirming the time-zone dialog sends the phone's current offset, 28800 here.
        confirmDialog()
        KernelTestSupport.waitFor { setting("timeZone") == 8 * 3600 }
        screen.findViewById<View>(R.id.ti_reset_map).performClick()
        confirmDialog()
        // last() is used because the locate control is already in the list from earlier in this
        // test.
        KernelTestSupport.waitFor { robot.controls.last() == DeviceControlTypeEnum.ResetMap.value }
    }

    @Test
    fun renameShareResetAndUnbind() {
        val settings = settings()
        val alias = settings.findViewById<VisibleEquipAliasItem>(R.id.ai_alias)
        KernelTestSupport.waitFor { alias.getText().toString() == "扫地机" }
        alias.performClick()
        val rename = HostTestSupport.startedIntent(EquipAliasEditActivity::class.java)
        // Robolectric records started activities without launching them, so the editor is built
        // from the intent that the click produced.
        val edit = Robolectric.buildActivity(EquipAliasEditActivity::class.java, rename).setup().get()
        edit.findViewById<EditText>(R.id.et_input).setText("客厅扫地机")
        shadowOf(edit).clickMenuItem(R.id.menu_save)
        KernelTestSupport.waitFor { edit.isFinishing }
        // Hands the editor's result back to the settings screen, and the alias item updates from
        // it.
        shadowOf(settings).receiveResult(rename, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        assertEquals("客厅扫地机", alias.getText().toString())
        // The rename must also have reached the equip stored on the server.
        assertEquals("客厅扫地机", server.equips()[0].asJsonObject["alias"].asString)

        settings.findViewById<View>(R.id.ti_share).performClick()
        // The share screen is keyed by the bound equip's id.
        assertEquals(equip.id, HostTestSupport.startedIntent(AddShareEquipActivity::class.java).getStringExtra(AddShareEquipActivity.EQUIP_ID))

        settings.findViewById<View>(R.id.ti_reset).performClick()
        confirmDialog()
        val reset = HostTestSupport.open(RestoreFactoryActivity::class.java)
        KernelTestSupport.waitFor { reset.isFinishing }
        // The factory reset sends RestoreFactory as the latest robot control.
        assertEquals(DeviceControlTypeEnum.RestoreFactory.value, robot.controls.last())
        // The product has no network config to reconnect with, so the screen closes.
        KernelTestSupport.waitFor { settings.isFinishing }

        // A fresh settings screen is opened because the previous one closed after the reset.
        val again = settings()
        again.findViewById<View>(R.id.ui_unbind).performClick()
        confirmDialog()
        KernelTestSupport.waitFor { again.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        // Unbinding closes the screen with RESULT_OK and leaves the server with no equips.
        assertEquals(0, server.equips().size())
    }

    @Test
    fun aCleanLogFromTheLogPageIsShownSharedAndDeleted() {
        // finishClean returns the new log's JSON, and its id links the web page to the detail
        // screen. The area 1234 comes back as 12.3m² on the detail screen and 12.34 on the share
        // picture. The time 62 * 60 = 3720 comes back as 62min.
        val log = robot.finishClean(1, 1234, 62 * 60).get("id").asString
        // The robot's module, installed the way its device card installs it.
        EquipComponentManager.install(Sweeper::class)
        settings().findViewById<View>(R.id.ti_log).performClick()
        val page = HostTestSupport.open(WebViewActivity::class.java)
        // The log page URL is built from the server's own url and the equip id.
        assertEquals("${server.url()}/sweeper/history?equipId=${equip.id}", page.intent.getStringExtra(WebViewActivity.ARG_URL))
        // The log page's link to one log.
        val web = page.findViewById<WebView>(R.id.webview)
        // The page's bridge link is fed straight to the WebViewClient instead of loading HTML. The
        // String overload being called is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "nitbridge://router/showCleanLog?equipId=${equip.id}&logId=$log&callback=shown")
        val detail = HostTestSupport.open(SettingLogDetailActivity::class.java)
        // The detail screen shows one decimal for the same area that the share picture below shows
        // with two.
        KernelTestSupport.waitFor { detail.findViewById<TextView>(R.id.tv_area).text.toString() == "12.3m²" }
        assertEquals("62min", detail.findViewById<TextView>(R.id.tv_duration).text.toString())

        detail.findViewById<View>(R.id.btn_share).performClick()
        val picture = HostTestSupport.open(CustomLayoutShareDialog::class.java)
        assertEquals("12.34" + detail.getString(R.string.sweeper_setting_log_detail_share_area_unit),
            picture.findViewById<TextView>(R.id.tv_area).text.toString())

        shadowOf(detail).clickMenuItem(R.id.menu_delete)
        confirmDialog()
        KernelTestSupport.waitFor { detail.isFinishing }
        // Deleting from the detail screen removes the robot's only log.
        assertEquals(0, robot.logs.size)
    }

    private fun scheduleList(): SettingScheduleActivity {
        SettingEntry.showSchedule(app)
        return HostTestSupport.open(SettingScheduleActivity::class.java)
    }

    private fun rows(list: SettingScheduleActivity) = list.findViewById<RecyclerView>(R.id.rv_scheme)

    @Test
    fun schedulesAreAddedEditedSwitchedAndDeleted() {
        val list = scheduleList()
        // An empty schedule list shows cl_empty, and its button is the add path used here.
        KernelTestSupport.waitFor { list.findViewById<View>(R.id.cl_empty).visibility == View.VISIBLE }
        list.findViewById<View>(R.id.btn_empty_add).performClick()
        val add = HostTestSupport.startedIntent(SettingScheduleEditActivity::class.java)
        val edit = Robolectric.buildActivity(SettingScheduleEditActivity::class.java, add).setup().get()
        edit.findViewById<VisibleSwitchItem>(R.id.si_double_clean).setChecked(true)
        shadowOf(edit).clickMenuItem(R.id.menu_confirm)
        // Both conditions matter here: the order is saved on the robot, and the editor has closed
        // with a result to hand back.
        KernelTestSupport.waitFor { robot.orders.size == 1 && edit.isFinishing }
        assertEquals(1, robot.orders[0].get("repeatClean").asInt)
        // The editor's result is returned so the list reloads and shows the new row.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(edit).resultIntent)

        // The saved schedule edited: double clean off again.
        KernelTestSupport.waitFor { rows(list).childCount == 1 }
        rows(list).getChildAt(0).performClick()
        val editor = HostTestSupport.open(SettingScheduleEditActivity::class.java)
        editor.findViewById<VisibleSwitchItem>(R.id.si_double_clean).setChecked(false)
        shadowOf(editor).clickMenuItem(R.id.menu_confirm)
        // The same order index 0 changes, so editing updates the saved schedule rather than adding
        // one.
        KernelTestSupport.waitFor { robot.orders[0].get("repeatClean").asInt == 0 }

        rows(list).getChildAt(0).findViewById<View>(R.id.switch_enable).performClick()
        KernelTestSupport.waitFor { robot.orders[0].get("enable").asInt == 0 }
        // The first action in the long-press dialog removes the schedule, as the wait for an empty
        // orders list shows.
        rows(list).getChildAt(0).performLongClick()
        (ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(BaseR.id.action_select_dialog)).getChildAt(0).performClick()
        KernelTestSupport.waitFor { robot.orders.isEmpty() }
    }

    @Test
    fun anEleventhScheduleIsRefused() {
        // Ten enabled schedules are placed in the robot record before the list loads, at 1:00
        // through 10:00 (id * 60 minutes).
        for (id in 1..10) robot.orders.add(com.google.gson.JsonObject().apply {
            addProperty("orderId", id); addProperty("enable", 1); addProperty("dayTime", id * 60); addProperty("mapId", 0)
        })
        val list = scheduleList()
        KernelTestSupport.waitFor { rows(list).adapter!!.itemCount == 10 }
        shadowOf(list).clickMenuItem(R.id.menu_add)
        // Drains every started intent until nextStartedActivity returns null and checks that none
        // is the editor. The add was therefore refused without opening it.
        assertNull(generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == SettingScheduleEditActivity::class.java.name })
        // Nothing reached the robot either.
        assertEquals(10, robot.orders.size)
    }
}

package com.netease.intelligent.sweeper.modules.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import code.solution.widget.dialog.FlyPlainDialogActivity
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.widget.visibleinfolist.VisibleSwitchItem
import com.netease.intelligent.host.HostTestSupport
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.activity.EquipAliasEditActivity
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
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
import standin.SweeperRoutes
import java.util.TimeZone

/** The robot's settings and schedules, opened from the home screen's settings button (SettingEntry). */
@RunWith(AppTestRunner::class)
class SweeperSettingTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var robot: SweeperRoutes.Robot
    private val zone = TimeZone.getDefault()

    @Before
    fun bindVacuum() {
        val server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        SweeperConfig.productId = 9
        val equip = EquipPresenter[9].bindEquip(Equip().apply { name = "扫地机"; sn = "SN-RV" }).await()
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

    private fun setting(key: String) = robot.settings.get(key).asInt

    @Test
    fun robotSettingsAndLocateReachTheRobot() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        SettingEntry.showSetting(app)
        val settings = HostTestSupport.open(SettingActivity::class.java)
        settings.findViewById<View>(R.id.ti_locate).performClick()
        KernelTestSupport.waitFor { robot.controls == listOf(DeviceControlTypeEnum.LocateRobot.value) }

        settings.findViewById<View>(R.id.ti_robot).performClick()
        val screen = HostTestSupport.open(SettingRobotActivity::class.java)
        val voice = screen.findViewById<VisibleSwitchItem>(R.id.si_voice)
        KernelTestSupport.waitFor { voice.isChecked() }
        voice.setChecked(false)
        KernelTestSupport.waitFor { setting("voiceEnable") == 0 }
        screen.findViewById<VisibleSwitchItem>(R.id.si_dnd).setChecked(true)
        KernelTestSupport.waitFor { setting("quietMode") == 1 }
        screen.findViewById<VisibleSwitchItem>(R.id.si_boost).setChecked(true)
        KernelTestSupport.waitFor { setting("carpetTurbo") == 1 }

        screen.findViewById<View>(R.id.ti_time_zone).performClick()
        confirmDialog()
        KernelTestSupport.waitFor { setting("timeZone") == 8 * 3600 }
        screen.findViewById<View>(R.id.ti_reset_map).performClick()
        confirmDialog()
        KernelTestSupport.waitFor { robot.controls.last() == DeviceControlTypeEnum.ResetMap.value }
    }

    private fun scheduleList(): SettingScheduleActivity {
        SettingEntry.showSchedule(app)
        return HostTestSupport.open(SettingScheduleActivity::class.java)
    }

    private fun rows(list: SettingScheduleActivity) = list.findViewById<RecyclerView>(R.id.rv_scheme)

    @Test
    fun schedulesAreAddedEditedSwitchedAndDeleted() {
        val list = scheduleList()
        KernelTestSupport.waitFor { list.findViewById<View>(R.id.cl_empty).visibility == View.VISIBLE }
        list.findViewById<View>(R.id.btn_empty_add).performClick()
        val add = HostTestSupport.startedIntent(SettingScheduleEditActivity::class.java)
        val edit = Robolectric.buildActivity(SettingScheduleEditActivity::class.java, add).setup().get()
        edit.findViewById<VisibleSwitchItem>(R.id.si_double_clean).setChecked(true)
        shadowOf(edit).clickMenuItem(R.id.menu_confirm)
        KernelTestSupport.waitFor { robot.orders.size == 1 && edit.isFinishing }
        assertEquals(1, robot.orders[0].get("repeatClean").asInt)
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(edit).resultIntent)

        // The saved schedule edited: double clean off again.
        KernelTestSupport.waitFor { rows(list).childCount == 1 }
        rows(list).getChildAt(0).performClick()
        val editor = HostTestSupport.open(SettingScheduleEditActivity::class.java)
        editor.findViewById<VisibleSwitchItem>(R.id.si_double_clean).setChecked(false)
        shadowOf(editor).clickMenuItem(R.id.menu_confirm)
        KernelTestSupport.waitFor { robot.orders[0].get("repeatClean").asInt == 0 }

        rows(list).getChildAt(0).findViewById<View>(R.id.switch_enable).performClick()
        KernelTestSupport.waitFor { robot.orders[0].get("enable").asInt == 0 }
        rows(list).getChildAt(0).performLongClick()
        (ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(BaseR.id.action_select_dialog)).getChildAt(0).performClick()
        KernelTestSupport.waitFor { robot.orders.isEmpty() }
    }

    @Test
    fun anEleventhScheduleIsRefused() {
        for (id in 1..10) robot.orders.add(com.google.gson.JsonObject().apply {
            addProperty("orderId", id); addProperty("enable", 1); addProperty("dayTime", id * 60); addProperty("mapId", 0)
        })
        val list = scheduleList()
        KernelTestSupport.waitFor { rows(list).adapter!!.itemCount == 10 }
        shadowOf(list).clickMenuItem(R.id.menu_add)
        assertNull(generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == SettingScheduleEditActivity::class.java.name })
        assertEquals(10, robot.orders.size)
    }
}

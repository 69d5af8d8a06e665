/*
 * Builds the vacuum's home widgets and dialogs directly on a bare Activity and drives them by
 * clicks. Each test checks what they show and what their listeners receive. Some widgets take
 * their state from SweeperConfig.productId and SweeperManager.get().mFullInfo, not from arguments.
 * Tests set those first, and tearDown puts productId back to 9 and clears mFullInfo. The third
 * test mutates the one SweeperDeviceData it placed in mFullInfo, so widgets checked later see the
 * updated mode. The default time zone is swapped only inside a try/finally.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.CleanScheme
import com.netease.intelligent.sweeper.model.MemoryMap
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.model.SweeperScheduleData
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.model.rsp.ErrorRsp
import com.netease.intelligent.sweeper.model.rsp.TrapMapRsp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import com.netease.intelligent.base.framework.IntelligentApplication
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** The robot vacuum's home widgets: status views and the mode and suction/water choices. */
@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class SweeperWidgetsTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        KernelTestSupport.start()
        // A plain set-up Activity is the context for every widget below.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        SweeperConfig.productId = 9
        // Clears the device data that the third test installs.
        SweeperManager.get().mFullInfo = null
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun statusViewsShowTheRobotState() {
        val battery = BatteryView(activity)
        // 45 shows as "45%", and passing true leaves battery_flash visible.
        battery.setData(45, true)
        assertEquals("45%", text(battery, R.id.text))
        assertEquals(View.VISIBLE, battery.findViewById<View>(R.id.battery_flash).visibility)

        val toast = EventToast(activity)
        // Without animation, the toast is already showing when show returns.
        toast.setWithAnimation(false)
        toast.show(EventToast.Type.Success, "清扫完成")
        assertTrue(toast.isShowing())
        assertEquals("清扫完成", text(toast, R.id.tv_message))

        // a trap map is shown as fault 0x202 with its texts
        val error = ErrorToast(activity)
        error.setErrorRsp(TrapMapRsp("http://127.0.0.1/trap.png"))
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(activity.getString(R.string.sweeper_514_error_title), text(error, R.id.title))
        // An empty ErrorRsp hides the toast again.
        error.setErrorRsp(ErrorRsp())
        assertEquals(View.GONE, error.visibility)

        var bindWifi = false
        val offline = OfflineView(activity)
        offline.setOnHandleCallback(object : OfflineView.OnHandleCallback {
            override fun onReconnect() {}
            override fun onBindWifi() {
                bindWifi = true
            }
        })
        // The second reconnect text leads to onBindWifi, not to onReconnect.
        offline.findViewById<View>(R.id.reconnect_text2).performClick()
        assertTrue(bindWifi)
    }

    @Test
    fun dialogsHandTheChoiceBack() {
        // The mode list below depends on this productId, and tearDown restores 9.
        SweeperConfig.productId = 26
        val modes = ModeControlDialog(activity)
        var saved: Pair<ModeControlDialog.Mode, Boolean>? = null
        // Starting from no mode, the pick counts as a change, hence true in the saved pair.
        modes.setMode(null)
        modes.setSaveListener { dialog, mode, changed ->
            saved = mode to changed
            dialog.dismiss()
        }
        modes.show()
        val list = modes.findViewById<RecyclerView>(R.id.rv_scheme)
        // Measuring, laying out and idling the main looper make the list create the view holders
        // that findViewHolderForAdapterPosition needs.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        ShadowLooper.idleMainLooper()
        // the Pro lists patrol in place of side cleaning
        assertEquals(3, list.adapter!!.itemCount)
        // Position 2, the last of the three items, is saved as Patrol.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        modes.findViewById<View>(R.id.tv_save).performClick()
        assertEquals(ModeControlDialog.Mode.Patrol to true, saved)
        // The save listener dismissed the dialog itself.
        assertFalse(modes.isShowing)

        val adjust = PowerWaterControlDialog(activity)
        var power: AbstractSeekBar.PowerWaterLevel? = null
        adjust.setPowerListener { power = it }
        // The test starts from Auto_Free. The later switch to Patrol_Cleaning shows
        // double_clean_cover.
        adjust.setWorkMode(WorkModeEnum.Auto_Free)
        adjust.show()
        adjust.findViewById<PowerSeekBar>(R.id.sb_power).findViewById<View>(R.id.iv_high).performClick()
        assertEquals(AbstractSeekBar.PowerWaterLevel.High, power)
        // patrol covers the double-clean switch
        adjust.setWorkMode(WorkModeEnum.Patrol_Cleaning)
        assertEquals(View.VISIBLE, adjust.findViewById<View>(R.id.double_clean_cover).visibility)
    }

    @Test
    fun schemeScheduleAndMapEntriesFollowTheRobot() {
        SweeperConfig.productId = 26
        val robot = SweeperDeviceData().apply { workMode = WorkModeEnum.Auto_Cleaning }
        // The same object stays in mFullInfo, so setting robot.workMode below changes what the
        // dialog and the toast read.
        SweeperManager.get().mFullInfo = robot

        // a scheme starts only from a free state; the first one is picked
        val schemes = SchemeSelectDialog(activity)
        var started: CleanScheme? = null
        schemes.setOnSchemeStartListener { started = it }
        schemes.setData(listOf(CleanScheme(cleanSchemeId = 5), CleanScheme(cleanSchemeId = 6)), null)
        schemes.show()
        schemes.findViewById<View>(R.id.tv_btn).performClick()
        // While the robot is cleaning, the start button hands nothing to the listener.
        assertEquals(null, started)
        robot.workMode = WorkModeEnum.Auto_Free
        schemes.findViewById<View>(R.id.tv_btn).performClick()
        // Once the robot is free, the first scheme in the list (id 5) starts and the dialog
        // closes.
        assertEquals(5L, started?.cleanSchemeId)
        assertFalse(schemes.isShowing)

        // the next schedule shows while the robot is free and hides while it cleans
        val order = OrderToast(activity)
        // weekday 127 sets all seven low bits, so the schedule runs every day. dayTime 23 * 60 +
        // 59 = 1439 minutes is 23:59, so the hint gives today's label.
        val daily = SweeperScheduleData.SweeperSchedule().apply { enable = 1; repeat = 1; weekday = 127; dayTime = 23 * 60 + 59 }
        // robot was switched to Auto_Free above, which is why the toast is visible.
        order.setData(SweeperScheduleData().apply { orderList = listOf(daily) }, robot)
        assertEquals(View.VISIBLE, order.visibility)
        assertEquals(activity.getString(R.string.sweeper_order_hint, "今天", "23:59"), text(order, R.id.text))
        order.setData(SweeperScheduleData().apply { orderList = listOf(daily) }, SweeperDeviceData().apply { workMode = WorkModeEnum.Auto_Cleaning })
        assertEquals(View.GONE, order.visibility)

        // a weekly schedule whose time today has passed is next on the same weekday, a week on
        val zone = java.util.TimeZone.getDefault()
        // Inside the try, the zone is set to an offset of 12 h minus the time already past in the
        // UTC day, which puts local time at noon. At 03:00 UTC the offset is +9 h, and at 20:00
        // UTC it is -8 h. The offset stays within ±12 h (43,200,000 ms), so toInt() holds it.
        try {
            // the day's clock at noon, so midnight has passed today
            java.util.TimeZone.setDefault(java.util.SimpleTimeZone((12 * 3600_000 - System.currentTimeMillis() % 86_400_000).toInt(), "noon"))
            // Calendar numbers Sunday as 1, so today runs from 0 to 6. That matches the bit
            // shifted in below and the index into OrderToast.WeekDays.
            val today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1
            // Only today's bit is set, at 00:00, a time already past at local noon.
            val weekly = SweeperScheduleData.SweeperSchedule().apply { enable = 1; repeat = 1; weekday = 1 shl today; dayTime = 0 }
            val next = OrderToast(activity)
            next.setData(SweeperScheduleData().apply { orderList = listOf(weekly) }, SweeperDeviceData().apply { workMode = WorkModeEnum.Auto_Free })
            // The hint names today's weekday rather than today's label, at 00:00.
            assertEquals(activity.getString(R.string.sweeper_order_hint, OrderToast.WeekDays[today], "00:00"), text(next, R.id.text))
        } finally {
            java.util.TimeZone.setDefault(zone)
        }

        // the map entry names the current memory map and opens the others over a mask
        val mask = View(activity)
        val entry = MapEntryView(activity, null)
        // Current id 2 matches the second MemoryMap, so that map's name is shown.
        entry.setData(2L, MemoryMaps(2L, arrayListOf(MemoryMap(1L, "卧室"), MemoryMap(2L, "客厅"))), mask)
        assertEquals(View.VISIBLE, entry.visibility)
        assertEquals("客厅", text(entry, R.id.map_name))
        // Clicking the first child opens the other maps and makes the mask that was passed in
        // visible.
        entry.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, mask.visibility)
    }
}

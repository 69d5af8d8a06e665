/*
 * Drives the massage HomeActivity against HeatChair objects for product 8 and CarryChair objects
 * for product 7. openHome opens the screen, and answerScan lets a chair answer the scan. The tests
 * cover reading a running chair's state into the screen on connect, a failure alert when no chair
 * answers, and choosing part, mode, strength and time along with the control byte these produce.
 * They also cover heat needing USB power, low battery and falling off. got checks what a chair
 * received, and startedDialog builds a confirm dialog that was started as an activity. tearDown
 * resets the RxJava plugins because one test routes new-thread work to a TestScheduler.
 */
package com.netease.intelligent.massage

import android.view.View
import android.widget.TextView
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.widget.Switch
import com.netease.intelligent.kernel.KernelTestSupport.waitFor
import com.netease.intelligent.massage.MassageTestSupport.alertText
import com.netease.intelligent.massage.MassageTestSupport.answerScan
import com.netease.intelligent.massage.MassageTestSupport.drag
import com.netease.intelligent.massage.MassageTestSupport.got
import com.netease.intelligent.massage.MassageTestSupport.openHome
import com.netease.intelligent.massage.MassageTestSupport.startedDialog
import com.netease.intelligent.massage.manager.MassageManager
import com.netease.intelligent.massage.modules.home.HomeActivity
import com.netease.intelligent.massage.widget.wheelview.TosGallery
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.CarryChair
import standin.HeatChair
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class MassageHomeTest {

    @After
    fun tearDown() {
        // Undoes setNewThreadSchedulerHandler from the timing test so later tests get real
        // new-thread scheduling.
        RxJavaPlugins.reset()
        MassageTestSupport.tearDown()
    }

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun HomeActivity.selected(id: Int) = findViewById<View>(id).isSelected
    private fun HomeActivity.wheel(id: Int) = findViewById<TosGallery>(id)

    @Test
    fun connectsByNameAndAddressAndTakesUpTheRunningState() {
        // The base has run for three minutes of fifteen: back, knead, strength 12, middle heat.
        val chair = HeatChair().apply {
            // The start time is 180,000 ms before now, so the run is three minutes in; heat is set
            // to 2 after runSince.
            runSince('B'.code, 0x50, 12, 15, System.currentTimeMillis() - 180_000); heat = 2
        }
        val home = openHome(8, chair)
        answerScan(chair)

        // 15 minutes minus the 3 already run leaves 12:00. Once any further time passes the
        // countdown reads 11:59 or less, hence the 11: prefix.
        waitFor { home.text(R.id.tv_status).startsWith("11:") }
        // The screen must have sent these three read commands to the chair while connecting.
        assertTrue(chair.got("HRPMS") && chair.got("HRRTM") && chair.got("HRCVC"))
        assertEquals("我的按摩仪", home.text(R.id.tv_name))
        assertTrue(home.selected(R.id.tv_part_back) && home.selected(R.id.tv_mode_knead))
        assertEquals(12, home.wheel(R.id.wv_strength).selectedItem)
        assertEquals(15, home.wheel(R.id.wv_time).selectedItem)
        assertTrue(home.findViewById<Switch>(R.id.switch_heat).isChecked && home.selected(R.id.tv_heat_middle))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.iv_charging).visibility)
        assertEquals(3, MassageManager.loadVersion())
        // Setting the switch from the base's own state wrote nothing back.
        assertFalse(chair.got("HWON\u0002"))
    }

    @Test
    fun aChairOutOfRangeFailsWithAnAlertAndNoDisconnectDialog() {
        val home = openHome(7, CarryChair())
        // Nothing answers the scan; the main looper is moved on 11 seconds, after which the
        // failure alert is expected.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)

        assertEquals(home.getString(R.string.massage_home_connect_fail), alertText())
        // No dialog activity was started, so the failure shows only as the alert.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun choosesPartModeStrengthAndTimeThenStopsAtTheEnd() {
        val chair = CarryChair()
        val home = openHome(7, chair)
        answerScan(chair)
        // Waits until the chair has received that byte pair and the latest dialog is hidden before
        // swapping the scheduler.
        waitFor { chair.got(0x03, 0xAA) && !ShadowDialog.getLatestDialog().isShowing }
        val clock = TestScheduler()
        // From here new-thread work runs on clock, so the run timer advances only when the test
        // moves clock.
        RxJavaPlugins.setNewThreadSchedulerHandler { clock }

        home.findViewById<View>(R.id.tv_part_limb).performClick()
        home.findViewById<View>(R.id.tv_mode_tapping).performClick()
        home.wheel(R.id.wv_time).drag(-14)
        assertEquals(1, home.wheel(R.id.wv_time).selectedItem)
        // With limb 3, tapping 5 and strength 2, the control byte is 3 * 5 + 5 = 20, shifted left
        // by 3 = 160 = 0xA0, ORed with 2 = 0xA2.
        home.findViewById<View>(R.id.iv_play).performClick()
        // Limb (3) and tapping (5): (3 * 5 + 5) << 3 | strength 2, and one minute.
        waitFor { chair.control == 0xA2 && chair.minutes == 1 }

        // Strength 6 is past the threshold of 4: it goes out once confirmed.
        home.wheel(R.id.wv_strength).drag(4)
        // The raised strength is held back until the started confirm dialog is accepted.
        val confirm = startedDialog()
        assertEquals(home.getString(R.string.massage_home_dangerous_strength_title),
            confirm.findViewById<TextView>(code.solution.widget.dialog.R.id.dialog_title).text.toString())
        confirm.findViewById<View>(code.solution.widget.dialog.R.id.dialog_ok).performClick()
        // Strength 2 plus the drag of 4 gives 6, and 0xA0 | 6 = 0xA6.
        waitFor { chair.control == 0xA6 }

        // 20 s into the one-minute run the status reads 00:40; idling lets the screen apply the
        // update.
        clock.advanceTimeBy(20, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals("00:40", home.text(R.id.tv_status))
        // The remaining 40 s end the run.
        clock.advanceTimeBy(40, TimeUnit.SECONDS)
        // The worker's own timer stopped the chair, and the screen shows it stopped.
        waitFor { !chair.isRunning && home.findViewById<View>(R.id.iv_status).visibility == View.VISIBLE }

        // Play, then stop by hand.
        home.findViewById<View>(R.id.iv_play).performClick()
        waitFor { chair.isRunning && home.findViewById<View>(R.id.iv_status).visibility == View.GONE }
        home.findViewById<View>(R.id.iv_play).performClick()
        waitFor { !chair.isRunning }
    }

    @Test
    fun heatNeedsUsbPowerAndFallingOffStops() {
        val chair = HeatChair().apply { usb = 0; battery = 60 }
        val home = openHome(8, chair)
        answerScan(chair)
        waitFor { chair.got("HRCVC") && !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.iv_electric).visibility)
        val heatSwitch = home.findViewById<Switch>(R.id.switch_heat)

        // Without USB power heat is refused and the switch goes back off.
        heatSwitch.performClick()
        assertEquals(home.getString(R.string.massage_home_hint_connect_usb), alertText())
        // 600 ms of looper time lets the switch revert before its state is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        assertFalse(heatSwitch.isChecked)
        assertEquals(View.GONE, home.findViewById<View>(R.id.iv_charging).visibility)

        // Plugging USB in must make the charging icon appear before heat is tried again.
        chair.plugUsb(1)
        waitFor { home.findViewById<View>(R.id.iv_charging).visibility == View.VISIBLE }
        home.findViewById<View>(R.id.iv_play).performClick()
        waitFor { chair.isRunning }
        heatSwitch.performClick()
        // Switching heat on sends level 2, the middle level as in the first test, and the high
        // button raises it to 3.
        waitFor { chair.heat == 2 }
        home.findViewById<View>(R.id.tv_heat_high).performClick()
        waitFor { chair.heat == 3 }

        // A low battery is told once.
        chair.reportBattery(15)
        // The low-battery notice is a dialog started as an activity, so the test waits for one to
        // be queued.
        val low = startedDialogWhenShown()
        assertEquals(home.getString(R.string.massage_home_hint_low_electric),
            low.findViewById<TextView>(code.solution.widget.dialog.R.id.dialog_content).text.toString())

        chair.fallOff()
        val fell = startedDialogWhenShown()
        assertEquals(home.getString(R.string.massage_home_hint_fall_out),
            fell.findViewById<TextView>(code.solution.widget.dialog.R.id.dialog_content).text.toString())
        waitFor { !chair.isRunning }
    }

    /**
     * Polls until a started activity is queued, then builds it through startedDialog.
     */
    private fun startedDialogWhenShown() = run {
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        startedDialog()
    }
}

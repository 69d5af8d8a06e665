/*
 * Exercises the base module's dialogs, pickers and views inside a RestoreFactoryActivity, which
 * serves only as host context and window. Each test opens a widget, drives it with clicks or
 * setters, and idles the main looper where work is posted. It then checks the callback value or
 * the text shown. Results between activities are carried back by hand with receiveResult.
 */
package com.netease.intelligent.base.widget

import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.R
import com.netease.intelligent.base.activity.RestoreFactoryActivity
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.model.RepeatMode
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.widget.dialog.EditableDialog
import com.netease.intelligent.base.widget.dialog.EditableDialog.EditableDialogListener
import com.netease.intelligent.base.widget.dialog.WeekRepeatDialog
import com.netease.intelligent.base.widget.visibleinfolist.VisibleSingleBoxItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import android.content.DialogInterface
import android.widget.EditText
import com.netease.intelligent.base.activity.TextEditActivity
import com.netease.intelligent.base.widget.dialog.TimePickerBottomSheetDialog
import com.netease.intelligent.base.widget.infolist.EditableItem
import com.netease.intelligent.base.widget.infolist.InfoList
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.util.Calendar

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class WidgetsTest {

    /**
     * This is lazy so only tests that touch it build the host. JUnit creates a new test instance
     * per test, so each test gets a fresh activity.
     */
    private val activity by lazy { Robolectric.buildActivity(RestoreFactoryActivity::class.java).setup().get() }

    @Test
    fun weekRepeatDialogReportsThePickedMode() {
        var picked: RepeatMode? = null
        // The lambda receives the chosen RepeatMode. Clicking the working-day box and then OK must
        // hand it over and close the dialog.
        val dialog = WeekRepeatDialog(activity, null, RepeatMode.Type.WorkingDay) { picked = it }
        dialog.show()
        dialog.findViewById<VisibleSingleBoxItem>(R.id.sbi_working_day).performClick()
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        assertEquals("工作日", picked!!.getTypeString(activity))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun editableDialogHoldsBackTextOutsideTheLengthLimit() {
        var saved: String? = null
        // intArrayOf(2, 4) is the allowed length range. "a", one character long, fails: the error
        // is shown and the dialog stays open. "小明 " passes and is saved as "小明", without the
        // trailing space.
        val dialog = EditableDialog(activity, "昵称", "", intArrayOf(2, 4), null, object : EditableDialogListener {
            override fun onDateSet(text: String) {
                saved = text
            }
        })
        dialog.show()
        val input = dialog.findViewById<EditText>(R.id.et_content)!!
        input.setText("a")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("昵称长度为2到4个字符", dialog.findViewById<TextInputLayout>(R.id.til_content)!!.error)
        assertTrue(dialog.isShowing)

        input.setText("小明 ")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("小明", saved)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun toastShowsTheMessageInTheAppLayout() {
        UIUtils.showToast("已保存")
        ShadowLooper.idleMainLooper()
        // The toast carries its own view, and the text sits in that view's message TextView.
        assertEquals("已保存", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.message).text.toString())
    }

    @Test
    fun hourSheetShowsTheHourColumnAndReportsThePick() {
        var picked: Calendar? = null
        // 2 * 3600 is two hours in seconds. The sheet shows it as 2 on its visible hour column,
        // and confirming without scrolling hands back a Calendar with that hour.
        val sheet = TimePickerBottomSheetDialog(activity, "时长", 2 * 3600, 1, { picked = it })
        sheet.show()
        val hours = sheet.findViewById<GradientNumberPickerView>(R.id.hour_picker)!!
        assertEquals(View.VISIBLE, (hours.parent as View).visibility)
        sheet.findViewById<View>(R.id.btn_confirm)!!.performClick()
        assertEquals(2, picked!![Calendar.HOUR_OF_DAY])
    }

    @Test
    fun timePickersTakeARangeWhoseEndMinuteIsBelowItsStartMinute() {
        // Setting the time to the epoch first keeps the other fields fixed, so only hour and
        // minute vary. In the 9:30 to 18:00 range, the end minute 0 is below the start minute 30.
        fun at(hour: Int, minute: Int) = Calendar.getInstance().apply {
            timeInMillis = 0; set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        }
        val hint = com.netease.intelligent.base.widget.datepicker.HintTimePicker(activity)
        // A value of 12:05 inside the range is kept as given. SimpleTimePicker, given null, falls
        // back to the range start, 9:30.
        hint.init(at(12, 5), at(9, 30), at(18, 0))
        assertEquals(listOf(12, 5), listOf(hint.value[Calendar.HOUR_OF_DAY], hint.value[Calendar.MINUTE]))
        val simple = com.netease.intelligent.base.widget.datepicker.SimpleTimePicker(activity)
        simple.init(null, at(9, 30), at(18, 0))
        assertEquals(listOf(9, 30), listOf(simple.value[Calendar.HOUR_OF_DAY], simple.value[Calendar.MINUTE]))
    }

    @Test
    fun editableRowTakesTheTextEditedOnItsOwnScreen() {
        val list = InfoList(activity)
        list.createItems(listOf(EditableItem("昵称", "小明")))
        activity.setContentView(list)
        list.getChildAt(0).performClick()

        // Clicking the row starts TextEditActivity for a result. The test opens that intent,
        // confirms new text from the menu and feeds the result back to the host; the row then
        // shows it.
        val edit = shadowOf(activity).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(TextEditActivity::class.java, edit.intent).setup().get()
        editor.findViewById<EditText>(R.id.et_input).setText("小红")
        editor.onOptionsItemSelected(RoboMenuItem(R.id.menu_confirm))
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertEquals("小红", list.getChildAt(0).findViewById<TextView>(R.id.value).text.toString())
    }

    @Test
    fun appBarShowsTheTitleAndItsBackArrowCloses() {
        val intent = TextEditActivity.bindIntent(activity, title = "修改昵称")
        val editor = Robolectric.buildActivity(TextEditActivity::class.java, intent).setup().get()
        val toolbar = editor.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        assertEquals("修改昵称", toolbar.title.toString())
        // android.R.id.home is the toolbar's up arrow, and selecting it finishes the editor.
        editor.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(editor.isFinishing)
    }

    @Test
    fun loadViewSwitchesBetweenLoadingRetryAndContent() {
        val load = LoadView(activity)
        activity.setContentView(load)
        // showLoading makes the view visible with its message. showRetry wires the retry button to
        // the listener, and showContent hides the whole view.
        load.showLoading("加载中")
        assertEquals(View.VISIBLE, load.visibility)
        assertEquals("加载中", load.findViewById<TextView>(R.id.message).text.toString())

        var retried = false
        load.setRetryListener { retried = true }
        load.showRetry("加载失败")
        load.findViewById<View>(R.id.common_retry_btn).performClick()
        assertTrue(retried)
        load.showContent()
        assertEquals(View.GONE, load.visibility)
    }

    @Test
    fun notifyBannerShowsItsMessageAndTakesTheTap() {
        var tapped = false
        // show() returns the banner popup. Idling lets its posted display run before the test
        // checks isShowing and taps the content view.
        val banner = Notify.Builder(activity).setType(Notify.Type.Fail).setMessage("设备已离线")
            .setOnClickListener { tapped = true }.show()
        ShadowLooper.idleMainLooper()
        assertTrue(banner.isShowing)
        assertEquals("设备已离线", banner.contentView.findViewById<TextView>(R.id.tv_message).text.toString())
        banner.contentView.performClick()
        assertTrue(tapped)
    }

    @Test
    fun heightPickerReportsTenTimesThePickedValue() {
        // The starting height 1755 reaches the listener as 1750, ten times the picked value of
        // 175.
        val dialog = com.netease.intelligent.base.widget.dialog.HeightPickerDialog(activity, 1755, null, null,
            object : com.netease.intelligent.base.widget.dialog.HeightPickerDialog.HeightPickerDialogListener {
                override fun onDateSet(height: Int) {
                    picked = height
                }
            })
        dialog.show()
        // One button row: the dialog's own.
        assertEquals(null, dialog.findViewById<View>(R.id.btn_confirm))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(1750, picked)
    }

    /**
     * This holds the height the listener reports and stays null until the positive button is
     * clicked.
     */
    private var picked: Int? = null
}

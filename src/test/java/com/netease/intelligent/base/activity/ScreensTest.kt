/*
 * Runs several screens under IntelligentApplication, each from the intent its own builder or entry
 * method makes. The action sheet reports the index of the tapped item and finishes. The text
 * editor holds its input within a byte limit and returns the text as the activity result.
 * Restoring factory settings first opens a confirmation dialog, and only that dialog's ok starts
 * the reset screen, which must outlive a rotation. Opening Bluetooth goes through an intermediate
 * screen that asks the system to enable the adapter and passes the answer back.
 */
package com.netease.intelligent.base.activity

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.R
import com.netease.intelligent.base.bluetooth.BluetoothEntry
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.host.config.HostConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class ScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun actionSheetReportsThePickedItem() {
        var picked: Int? = null
        // Builds a title, a cancel row and two items, the second item with its own color.
        val model = ActionSheetModel(TitleItem("分享给"), TitleItem("取消"), listOf(TitleItem("微信"), TitleItem("短信", colorRes = R.color.error_2)))
        val activity = Robolectric.buildActivity(ActionSheetActivity::class.java,
            ActionSheetActivity.buildIntent(app, model) { picked = it }).setup().get()

        val items = activity.findViewById<LinearLayout>(R.id.action_sheet_divider)
        // Only the two items are children of this layout, so child 1 is the second item.
        assertEquals(2, items.childCount)
        items.getChildAt(1).performClick()
        // The callback gets the item's index in the list, 1 for the second item.
        assertEquals(1, picked)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun textEditKeepsWithinTheByteLimit() {
        val intent = TextEditActivity.bindIntent(app, "昵称", maxByteLength = 6)
        val activity = Robolectric.buildActivity(TextEditActivity::class.java, intent).setup().get()
        val input = activity.findViewById<EditText>(R.id.et_input)

        // The expectation fits UTF-8, in which each of these characters takes three bytes: two
        // characters make 6, so the last two are cut.
        input.setText("你好世界")
        assertEquals("你好", input.text.toString())
        // One more byte would make 7, so the append is refused.
        input.append("a")
        assertEquals("你好", input.text.toString())

        // The confirm menu item returns the trimmed text under RESULT_KEY_TEXT with RESULT_OK.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.menu_confirm))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("你好", shadowOf(activity).resultIntent.getStringExtra(TextEditActivity.RESULT_KEY_TEXT))
    }

    @Test
    fun restoreFactoryAsksThenResets() {
        // The app's start (HostApplication.syncInit) configures the dialogs that open without a context.
        HostConfig.init(app)
        var resets = 0
        var outcome: Boolean? = null
        // A plain activity serves as the screen the reset is entered from; the reset screen starts
        // from it, while the confirmation starts from the application.
        val settings = Robolectric.buildActivity(Activity::class.java).setup().get()
        RestoreFactoryActivity.entry(settings, object : RestoreFactoryActivity.RestoreFactoryHandler {
            override fun doRestoreFactory(successCallback: () -> Unit, failCallback: () -> Unit) {
                resets++
                successCallback()
            }
        }, object : RestoreFactoryActivity.RestoreFactoryResultCallback {
            override fun onResultCallback(isSuccess: Boolean) {
                outcome = isSuccess
            }
        })
        // Nothing is reset before the user confirms.
        assertEquals(0, resets)
        val confirm = shadowOf(app).nextStartedActivity
        // Builds whichever dialog activity the intent names; asSubclass fails if the class is not
        // an Activity.
        val dialog = Robolectric.buildActivity(Class.forName(confirm.component!!.className).asSubclass(Activity::class.java), confirm).setup().get()
        dialog.findViewById<Button>(code.solution.widget.dialog.R.id.dialog_ok).performClick()

        // The reset screen is started from the entering activity, not from the application.
        val controller = Robolectric.buildActivity(RestoreFactoryActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
        // Turning the phone while the reset runs keeps the same screen, which the result then closes.
        controller.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        val screen = controller.get()
        val deadline = System.currentTimeMillis() + 5000
        // The outcome arrives asynchronously, so the test polls for up to 5000 ms, sleeping 10 ms
        // and running the main looper in each round.
        while (outcome == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        // Exactly one reset ran: recreating the screen did not run the handler again.
        assertEquals(1, resets)
        assertEquals(true, outcome)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun openBluetoothAsksToTurnItOnAndReportsTheAnswer() {
        // The adapter starts disabled, so openBluetooth has to ask for it to be turned on.
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(false)
        val host = Robolectric.buildActivity(RestoreFactoryActivity::class.java).setup().get()
        var answer: Int? = null
        BluetoothEntry.openBluetooth(host) { answer = it }

        // openBluetooth starts an intermediate screen from the host and waits for its result.
        val open = shadowOf(host).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(Class.forName(open.intent.component!!.className).asSubclass(Activity::class.java), open.intent).setup().get()
        // That screen in turn asks the system to enable Bluetooth and waits for the result.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        // RESULT_OK from the system makes the screen finish with a result of its own.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(screen.isFinishing)

        // The host gets the screen's result code, which openBluetooth turns into RESULT_SUCCESS.
        shadowOf(host).receiveResult(open.intent, shadowOf(screen).resultCode, null)
        assertEquals(BluetoothEntry.RESULT_SUCCESS, answer)
    }
}

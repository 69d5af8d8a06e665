/*
 * Checks FlyDialog's builder and its shortcut calls. Most of them show the dialog as an activity
 * started from the application, which the tests pick up with startedDialog. Plain alerts open
 * FlyPlainDialogActivity, an image alone opens FlyImageDialogActivity, and an image with text and
 * buttons opens FlyMixDialogActivity. showRealCommonDialog instead shows an ordinary Dialog over
 * the host activity. Button callbacks receive the activity they were pressed in and must survive a
 * rotation.
 */
package code.solution.widget.dialog

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.netease.intelligent.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class FlyDialogTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The shortcut calls take no context, and their dialogs are then found among the
        // application's started activities, so the application is set before each test.
        FlyDialogConfig.application = app
    }

    private inline fun <reified T : Activity> startedDialog(): T {
        val intent = shadowOf(app).nextStartedActivity
        // Fails early, naming both classes, if a different dialog activity was chosen.
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    @Test
    fun alertShowsAsTranslucentActivityAndOkCallsBack() {
        var okFrom: Activity? = null
        var cancelled = false
        FlyDialog.build(app).setTitle(title = "提示").setMessage(message = "<b>内容</b>")
            .setPositiveButton(text = "好的", click = { okFrom = it })
            .setNegativeButton(text = "取消", click = { cancelled = true })
            .show()

        val shown = Robolectric.buildActivity(FlyPlainDialogActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // Turning the phone keeps the dialog and its buttons' callbacks.
        shown.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        // get() after the configuration change returns the recreated activity, which must still
        // show the texts and call back.
        val activity = shown.get()
        assertEquals("提示", activity.findViewById<TextView>(R.id.dialog_title).text.toString())
        // The message is read as HTML: the bold tags are dropped and only their text shows.
        assertEquals("内容", activity.findViewById<TextView>(R.id.dialog_content).text.toString())
        val ok = activity.findViewById<Button>(R.id.dialog_ok)
        assertEquals(View.VISIBLE, ok.visibility)
        ok.performClick()

        // The ok callback gets the dialog activity itself, not the application passed to build.
        assertEquals(activity, okFrom)
        assertFalse(cancelled)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dialogWithoutAnyWayOutGetsAnOkButton() {
        FlyDialog.showCommonAlertDialog(FlyAlertItem().apply { alertTitle = "只有标题" })

        val activity = startedDialog<FlyPlainDialogActivity>()
        val ok = activity.findViewById<Button>(R.id.dialog_ok)
        assertEquals(View.VISIBLE, ok.visibility)
        // A dialog with only a title and no button set still gets an ok button, labelled from the
        // dialog module's own R.string.dialog_ok.
        assertEquals(app.getString(R.string.dialog_ok), ok.text.toString())
    }

    @Test
    fun inPlaceDialogCancelCallsBackAndDismisses() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var cancelledFrom: Activity? = null
        FlyDialog.build(host).setMessage(message = "删除设备？")
            .setPositiveButton(text = "删除").setNegativeButton(text = "取消", click = { cancelledFrom = it })
            .showRealCommonDialog()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.dialog_cancel).performClick()
        // Lets whatever the click posted run before the dialog's state is read.
        ShadowLooper.idleMainLooper()

        assertFalse(dialog.isShowing)
        // In the in-place form, the cancel callback receives the host activity.
        assertEquals(host, cancelledFrom)
    }

    @Test
    fun imageDialogWithCloseIconTakesATapOnTheImageAsOk() {
        var ok = false
        FlyDialog.showImageDialog(FlyAlertItem().apply {
            alertImageUrl = R.drawable.def_bg
            isShowClose = true
            onOkHandler = { ok = true }
        })

        val activity = startedDialog<FlyImageDialogActivity>()
        val image = activity.findViewById<ImageView>(R.id.dialog_image)
        assertEquals(View.VISIBLE, image.visibility)
        // With the close icon shown, tapping the image is what confirms the dialog.
        image.performClick()
        assertTrue(ok)
    }

    @Test
    fun mixDialogPutsBothButtonsSideBySide() {
        FlyDialog.build(app).setImage(R.drawable.def_bg).setMessage(message = "新功能")
            .setPositiveButton(text = "去看看").setNegativeButton(text = "以后").show()

        val activity = startedDialog<FlyMixDialogActivity>()
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.dialog_image).visibility)
        // With both an image and two buttons, the buttons sit in one horizontal row.
        assertEquals(LinearLayout.HORIZONTAL,
            activity.findViewById<LinearLayout>(R.id.dialog_button_wrapper).orientation)
    }
}

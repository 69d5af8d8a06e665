/*
 * Builds a dialog that combines text and an image from a FlyAlertItem on top of BaseDialog,
 * inflating the mix layout and running the base handlers in a fixed sequence. It adjusts two base
 * steps: an image shown without body text gets a fixed square box, and when both buttons are
 * visible they are laid out side by side at equal width.
 */
package code.solution.widget.dialog.realDialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout

import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.R
import code.solution.widget.dialog.utils.getDp

class MixDialog : BaseDialog {
    constructor(alert: FlyAlertItem, context: Context) : this(alert, context, 0)
    constructor(alert: FlyAlertItem, context: Context, themeResId: Int) : super(alert, context, themeResId)

    override val layoutRes = R.layout.dialog_activity_mix

    /**
     * Unlike PlainDialog, this sequence also runs the image and image-click steps, placed between
     * close and selected-item handling.
     */
    override fun renderView() {
        handleMask()

        handleTitle()

        handleContent()

        handleClose()

        handleImage()

        handleImageClick()

        handleSelectedItem()

        handleButton()
    }

    /**
     * Resizing happens before super, so the base image handling works with the 200 by 200 wrapper;
     * when alertContent is not empty, the wrapper keeps its layout size.
     */
    override fun handleImage(url: Any?) {
        if (TextUtils.isEmpty(alert.alertContent)) {
            dialogImageWrapper?.apply {
                val lp = layoutParams
                lp.height = getDp(200)
                lp.width = getDp(200)
                layoutParams = lp
            }
        }

        super.handleImage(url)
    }

    override fun handleButton() {
        super.handleButton()

        val btnWrapper = findViewById<LinearLayout>(R.id.dialog_button_wrapper)
        val btnCancel = findViewById<Button>(R.id.dialog_cancel)
        val btnSure = findViewById<Button>(R.id.dialog_ok)

        // Runs only when the base step left both cancel and OK visible; with one button the base
        // layout is kept. The casts below assume both buttons are direct children of the
        // LinearLayout wrapper.
        if (btnWrapper != null && btnCancel != null && btnCancel.visibility == View.VISIBLE
                && btnSure != null && btnSure.visibility == View.VISIBLE) {

            // 水平横向排列
            findViewById<LinearLayout>(R.id.dialog_button_wrapper)?.apply {
                orientation = LinearLayout.HORIZONTAL
            }

            btnCancel.layoutParams = (btnCancel.layoutParams as LinearLayout.LayoutParams).apply {
                bottomMargin = 0
                width = getDp(110)
            }
            btnSure.layoutParams = (btnSure.layoutParams as LinearLayout.LayoutParams).apply {
                width = getDp(110)
            }
        }
    }
}

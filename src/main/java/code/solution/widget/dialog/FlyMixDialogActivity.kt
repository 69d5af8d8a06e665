/*
 * Mixed dialog that renders the mask, title, content, close control, image, selectable items and
 * buttons through the base class. When cancel and OK are both visible, they sit side by side at
 * 110dp each. When there is no alert content, the image wrapper becomes a 200dp square.
 */
package code.solution.widget.dialog

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class FlyMixDialogActivity : FlyBaseDialogActivity() {

    override fun getLayoutRes(): Int {
        return R.layout.dialog_activity_mix
    }

    override fun renderView() {
        super.renderView()
        handleMask()
        handleTitle()
        handleContent()
        handleClose()
        handleImage()
        handleImageClick()
        handleSelectedItem()
        handleButton()
    }

    override fun handleButton() {
        super.handleButton()
        if (mDialogButtonWrapper == null
            || mDialogCancel == null
            || mDialogOk == null
        ) {
            return
        }
        // The side-by-side layout is applied only when both buttons are shown; otherwise the base
        // layout stays.
        if (mDialogCancel?.visibility != View.VISIBLE || mDialogOk?.visibility != View.VISIBLE) {
            return
        }
        mDialogButtonWrapper?.orientation = LinearLayout.HORIZONTAL

        // Cancel's bottom margin is cleared because it no longer sits above OK. The cast requires
        // both buttons to be children of a LinearLayout.
        var lp = mDialogCancel?.layoutParams as LinearLayout.LayoutParams
        lp.bottomMargin = 0
        lp.width = dip2px(110)
        mDialogCancel?.layoutParams = lp
        lp = mDialogOk?.layoutParams as LinearLayout.LayoutParams
        lp.width = dip2px(110)
        mDialogOk?.layoutParams = lp
    }

    private fun dip2px(dipValue: Int): Int {
        // Rounds to the nearest pixel: 110dp at density 2.75 gives 302.5 + 0.5, which truncates to
        // 303.
        return (dipValue * resources.displayMetrics.density + 0.5f).toInt()
    }

    override fun handleImage(url: Any?) {
        val mData = this.mData!!
        // Only an image-only dialog gets the fixed square; with text, the layout's own size is
        // kept.
        if (TextUtils.isEmpty(mData.alertContent)) {
            val imageWidth = dip2px(200)
            val imageHeight = dip2px(200)
            if (mDialogImageWrapper != null) {
                val lp: ViewGroup.LayoutParams? = mDialogImageWrapper?.layoutParams
                lp?.height = imageHeight
                lp?.width = imageWidth
                mDialogImageWrapper?.layoutParams = lp
            }
        }
        super.handleImage(url)
    }
}

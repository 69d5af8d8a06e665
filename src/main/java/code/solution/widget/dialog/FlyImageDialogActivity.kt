/*
 * Image dialog screen. handleData copies a height from the companion field sImageHeight and clears
 * it. handleImage then applies that height to the image wrapper before the base class loads the
 * image.
 */
package code.solution.widget.dialog

import android.text.TextUtils

class FlyImageDialogActivity : FlyBaseDialogActivity() {

    private var mImageHeight = 0

    companion object {
        var sImageHeight = 0

    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_activity_image
    }

    override fun handleData() {
        super.handleData()
        mImageHeight = sImageHeight
        // Cleared after reading, so a later dialog opened without a height keeps the layout's
        // default.
        sImageHeight = 0
    }

    override fun renderView() {
        super.renderView()
        handleClose()
        handleImage()
        val mData = this.mData!!
        // Image taps are wired up only when there is no OK text.
        if (TextUtils.isEmpty(mData.okText)) {
            handleImageClick()
        }
        handleSelectedItem()
        handleButton()
    }

    override fun handleImage(url: Any?) {
        if (mImageHeight > 0) {
            mDialogImageWrapper?.let {
                val lp = it.layoutParams
                lp.height = mImageHeight
                it.layoutParams = lp
            }
        }
        super.handleImage(url)
    }
}

/*
 * Shows a bitmap above the share targets inherited from ShareDialog, in a full-screen window
 * anchored to the top. buildIntent does not put the bitmap into the Intent. Instead it parks the
 * bitmap in the static sImage and the callback in ShareDialog.sCallBack. onCreate must move sImage
 * into mImage before calling super.onCreate, because ShareDialog.onCreate ends by calling
 * initView, which sizes the ImageView from mImage. A second buildIntent call before the activity
 * starts replaces the pending bitmap and callback.
 */
package com.netease.intelligent.kernel.vender.share

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import code.solution.base.BaseApplication
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.kernel.R
import java.io.Serializable
import java.util.ArrayList

class ImageShareDialog : ShareDialog() {

    companion object {
        /**
         * Must run before the returned intent is started, because it fills the static fields that
         * onCreate reads and then clears.
         */
        fun buildIntent(
            targets: ArrayList<String>,
            image: Bitmap,
            callBack: OnShareItemClickListener? = null,
            title: String? = null,
            content: String? = null,
            style: Int? = ShareDialog.STYLE_POPUP_FROM_BOTTOM
        ): Intent {
            sImage = image
            ShareDialog.sCallBack = callBack
            val it: Intent = Intent(BaseApplication.getContext(), ImageShareDialog::class.java)
            it.putStringArrayListExtra(ShareDialog.TARGET, targets)
            it.putExtra(ShareDialog.TITLE, title)
            it.putExtra(ShareDialog.CONTENT, content)
            // The cast picks the Serializable overload for the nullable Int. A null style is
            // stored as null, and ShareDialog's getIntExtra then falls back to
            // STYLE_POPUP_FROM_BOTTOM.
            it.putExtra(ShareDialog.STYLE, style as Serializable?)
            return it
        }

        var sImage: Bitmap? = null
    }

    private lateinit var mImage: Bitmap

    override fun onCreate(savedInstanceState: Bundle?) {
        val image = sImage
        // With no pending image there is nothing to show. super.onCreate still runs, and initView
        // skips the image while the lateinit mImage is unset.
        if (image == null) {
            finish()
            super.onCreate(savedInstanceState)
            return
        }

        image.let {
            mImage = it
        }

        // Cleared so that only this activity holds the bitmap. A later launch without buildIntent
        // then finds null and finishes.
        sImage = null
        super.onCreate(savedInstanceState)

    }

    override fun getLayoutRes(): Int {
        return R.layout.kernel_layout_share_dialog_image
    }

    override fun initView() {
        super.initView()
        if (!::mImage.isInitialized) return

        val image = findViewById<ImageView>(R.id.share_image_view)
        image.setImageBitmap(mImage)

        var imageHeight = mImage.height
        var imageWidth = mImage.width

        val maxHeight = UIUtils.dip2px(400)
        val maxWidth = UIUtils.dip2px(200)

        // Fits the image within the limits while keeping its aspect ratio; integer division
        // truncates. Suppose the limits come to 800 px tall and 400 px wide. A 1000 x 2000 (w x h)
        // image becomes 400 x 800 here and then passes both checks below. A 300 x 1200 image skips
        // this step, and the height branch makes it 200 x 800.
        if (imageHeight > maxHeight && imageWidth > maxWidth) {
            imageHeight = imageHeight * maxWidth / imageWidth
            imageWidth = maxWidth
        }
        if (imageHeight > maxHeight) {
            imageWidth = imageWidth * maxHeight / imageHeight
            imageHeight = maxHeight
        } else if (imageWidth > maxWidth) {
            imageHeight = imageHeight * maxWidth / imageWidth
            imageWidth = maxWidth
        }

        // The params are changed in place without requestLayout. This runs inside onCreate before
        // the first layout pass, so the new size is still applied.
        val layoutParams = image.layoutParams
        layoutParams.width = imageWidth
        layoutParams.height = imageHeight
        findViewById<View>(R.id.root).setOnClickListener(null)
        // The empty listener makes the wrapper clickable, so taps on it are consumed there instead
        // of reaching views beneath it.
        findViewById<View>(R.id.share_option_wrapper).setOnClickListener { }
        val title = findViewById<View>(R.id.share_title)
        title.visibility = View.GONE
    }

    /**
     * Unlike the base version, this ignores mStyle and always fills the screen from the top edge.
     */
    override fun initWindow() {

        val window = window ?: return

        val decorView = window.decorView
        decorView.setPadding(0, 0, 0, 0)
        val wlp = window.attributes
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.TOP

        wlp.windowAnimations = R.style.kernel_BottomAnimation
        window.attributes = wlp
    }

    /**
     * Discards the requested animation ids and always passes these two instead.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(R.anim.show_from_bottom, R.anim.hide_from_top)
    }

    /**
     * Only assigns the field. initView reads mImage once during onCreate, so a call made after
     * that does not change the displayed image.
     */
    fun setImage(image: Bitmap) {
        mImage = image
    }
}

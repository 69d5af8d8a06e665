/*
 * Shows a guide for the case where no device was found, plus a retry action. The guide is an
 * image, an animation or a web page, chosen from the fragment arguments. The arguments are read
 * lazily into fields, and onCreateView inflates the layout. The views are then set up in
 * onFirstVisible, so the bindView fields are used only after the view exists. Retry hands control
 * back to the host activity, which rescans.
 */
package com.netease.intelligent.kernel.bind.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.AnimationView
import com.netease.intelligent.kernel.R

class BluetoothBindNotFoundFragment : BaseFragment() {

    companion object {
        /**
         * 引导图的Url
         */
        const val PARAM_GUIDE_IMAGE_URL = "guideImageUrl"

        /**
         * 引导动画的名字
         */
        const val PARAM_GUIDE_ANIMATION_NAME = "guideAnimationUrl"

        /**
         * 引导页的Url
         */
        const val PARAM_GUIDE_WEB_URL = "guideWebUrl"

        /**
         * 引导文案
         */
        const val PARAM_GUIDE_DESCRIPTION = "guideDescription"
    }

    private val mImageFL by bindView<FrameLayout>(R.id.fl_image)
    private val mImageIV by bindView<ImageView>(R.id.iv_image)
    private val mAnimationAV by bindView<AnimationView>(R.id.av_animation)
    private val mWebWV by bindView<WebView>(R.id.wv_web)
    private val mDescTV by bindView<TextView>(R.id.tv_desc)
    private val mRetryBtn by bindView<Button>(R.id.btn_retry)
    private val mNotFoundTV by bindView<TextView>(R.id.tv_not_found)
    /**
     * Falls back to 0 when there are no arguments, and Bundle.getInt also gives 0 for a missing
     * key.
     */
    private val mProductId by lazy { arguments?.getInt("productId") ?: 0 }

    /**
     * Each lazy value is read once on first access and is null when the argument or bundle is
     * absent.
     */
    private val mGuideImageUrl by lazy { arguments?.getString(PARAM_GUIDE_IMAGE_URL) }

    private val mGuideAnimationName by lazy { arguments?.getString(PARAM_GUIDE_ANIMATION_NAME) }

    private val mGuideWebUrl by lazy { arguments?.getString(PARAM_GUIDE_WEB_URL) }

    private val mGuideDescription by lazy { arguments?.getString(PARAM_GUIDE_DESCRIPTION) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.kernel_fragment_bind_not_found, container, false)
    }

    override fun onVisibleFromCache() {
    }

    override fun onFirstVisible() {
        // Only the first non-blank source is used, in the order image, animation, web. With all
        // three blank, no branch runs and the views keep their layout visibility.
        when {
            !mGuideImageUrl.isNullOrBlank() -> {
                mImageFL.visibility = View.VISIBLE
                mDescTV.visibility = View.VISIBLE
                mWebWV.visibility = View.GONE
                UIUtils.loadImage(mGuideImageUrl, mImageIV)
                mDescTV.text = mGuideDescription
            }
            !mGuideAnimationName.isNullOrBlank() -> {
                mImageFL.visibility = View.VISIBLE
                mDescTV.visibility = View.VISIBLE
                mWebWV.visibility = View.GONE
                // The non-null assertion holds because this branch runs only when the name is
                // neither null nor blank, and lazy returns that same value.
                mAnimationAV.setAnimationName(mGuideAnimationName!!)
                mDescTV.text = mGuideDescription
            }
            !mGuideWebUrl.isNullOrBlank() -> {
                mImageFL.visibility = View.GONE
                mDescTV.visibility = View.GONE
                mWebWV.visibility = View.VISIBLE
                mWebWV.loadUrl(mGuideWebUrl)
            }
        }
        // For example, productId 26 picks the _rv string, while any other id, including the
        // default 0, picks the general one.
        mNotFoundTV.setText(
            if (mProductId != 26) {
                R.string.kernel_bluetooth_bind_not_found_desc
            } else {
                R.string.kernel_bluetooth_bind_not_found_desc_rv
            }
        )
        mRetryBtn.setOnClickListener {
            val activity = activity
            // A click does nothing unless the host is a BluetoothBindActivity.
            if (activity is BluetoothBindActivity) {
                activity.rescan()
            }
        }
    }

    override fun onHidden() {
    }
}

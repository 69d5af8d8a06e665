/*
 * Shows a bind-guide screen whose content comes from fragment arguments: a guide image, a named
 * animation or a web page, plus a checkbox that gates the next button. Subclasses supply the
 * layout through layoutRes. Views are bound by id, and the optional ones may be absent from a
 * layout. Setup runs in onFirstVisible. After that, onHiddenChanged sends show and hide events to
 * onVisibleFromCache and onHidden, which restart or cancel the animation and may clear the
 * checkbox. Pressing next hands control to the hosting activity.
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
import androidx.core.view.isVisible
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindOptionalView
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.AnimationView
import com.netease.intelligent.base.widget.CheckBox
import com.netease.intelligent.kernel.R

abstract class BaseBindGuideFragment : BaseFragment() {

    companion object {
        const val PARAM_GUIDE_IMAGE_URL = "guideImageUrl"
        const val PARAM_GUIDE_ANIMATION_NAME = "guideAnimationUrl"
        const val PARAM_GUIDE_WEB_URL = "guideWebUrl"
        const val PARAM_GUIDE_DESCRIPTION = "guideDescription"
        const val PARAM_GUIDE_CONFIRM_TEXT = "guideConfirmText"
        /**
         * One-shot flag: onVisibleFromCache reads it, sets it back to false in the same arguments
         * bundle, then unchecks the box.
         */
        const val PARAM_RESET_CHECKED_STATUS = "resetCheckedStatus"
    }

    /**
     * Optional bindings are null when the subclass layout lacks that id, so each use goes through
     * ?.; wv_web, cb_check and btn_next are bound without the optional form.
     */
    private val mImageFL: FrameLayout? by bindOptionalView(R.id.fl_image)
    private val mImageIV: ImageView? by bindOptionalView(R.id.iv_image)

    private val mAnimationAV: AnimationView? by bindOptionalView(R.id.av_animation)

    private val mWebWV: WebView by bindView(R.id.wv_web)

    private val mDescTV: TextView? by bindOptionalView(R.id.tv_desc)

    private val mCheck: CheckBox by bindView(R.id.cb_check)
    protected val mNextBtn: Button by bindView(R.id.btn_next)

    private val mGuideImageUrl: String? by lazy {
        arguments?.getString(PARAM_GUIDE_IMAGE_URL)
    }

    private val mGuideAnimationName: String? by lazy {
        arguments?.getString(PARAM_GUIDE_ANIMATION_NAME)
    }

    private val mGuideWebUrl: String? by lazy {
        arguments?.getString(PARAM_GUIDE_WEB_URL)
    }

    private val mGuideDescription: String? by lazy {
        arguments?.getString(PARAM_GUIDE_DESCRIPTION)
    }

    /**
     * Inflated by onCreateView.
     */
    abstract fun layoutRes(): Int


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutRes(), container, false)
    }

    private val mGuideConfirmText: String? by lazy {
        arguments?.getString(PARAM_GUIDE_CONFIRM_TEXT)
    }

    override fun onFirstVisible() {
        // Priority order: a non-blank image URL wins over an animation name, which wins over a web
        // URL. If all three are blank, no branch runs and visibility stays as the layout set it.
        if (!mGuideImageUrl.isNullOrBlank()) {
            mImageFL?.isVisible = true
            mDescTV?.isVisible = true
            mWebWV.isVisible = false


            UIUtils.loadImage(mGuideImageUrl, mImageIV)
            mDescTV?.text = mGuideDescription
        } else if (!mGuideAnimationName.isNullOrBlank()) {
            mImageFL?.isVisible = true
            mDescTV?.isVisible = true
            mWebWV.isVisible = false


            // The !! cannot fail because the branch condition has just checked the name is not
            // null or blank.
            mAnimationAV?.setAnimationName(mGuideAnimationName!!)

            mDescTV?.text = mGuideDescription
        } else if (!mGuideWebUrl.isNullOrBlank()) {
            mImageFL?.isVisible = false
            mDescTV?.isVisible = false
            mWebWV.isVisible = true

            mWebWV.loadUrl(mGuideWebUrl)
        }
        // Only null falls back to the string resource; an empty confirm text passed in arguments
        // is shown as empty.
        val mGuideDoneStr = mGuideConfirmText ?: getString(R.string.kernel_bind_guide_done)
        mCheck.text = mGuideDoneStr
        // The next button's enabled state follows the checkbox from here on; until the first
        // toggle, it keeps whatever the layout set.
        mCheck.setOnCheckedChangeListener { button, isChecked ->
            mNextBtn.isEnabled = isChecked
        }
        mNextBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                activity?.let { activity ->
                    when (activity) {
                        is WifiBindActivity -> activity.apply {
                            this@BaseBindGuideFragment.let {
                                // mProduct is resolved through the apply receiver; a devType of 3
                                // goes to the process fragment, and any other value or a null
                                // product goes to the configure fragment.
                                if (mProduct != null && mProduct?.devType == 3) {
                                    activity.showProcessFragment()
                                } else
                                    activity.showConfigureFragment()
                            }
                        }
                        is BluetoothBindActivity -> activity.scan()
                    }
                }
            }

        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            onHidden()
        } else {
            onVisibleFromCache()
        }
    }

    override fun onVisibleFromCache() {
        if (isVisible) {
            mAnimationAV?.playAnimation()
            //    显示的时候判断 是否需要重置选中状态
            arguments?.let {
                // The view != null check makes sure the bound views exist before they are touched.
                if (it.getBoolean(PARAM_RESET_CHECKED_STATUS) && view != null) {
                    it.putBoolean(PARAM_RESET_CHECKED_STATUS, false)
                    mCheck.isChecked = false
                    mNextBtn.isEnabled = false;
                }
            }
        }
    }

    /**
     * Cancelled while hidden; onVisibleFromCache starts it again when the fragment is shown.
     */
    override fun onHidden() {
        mAnimationAV?.cancelAnimation()
    }

}

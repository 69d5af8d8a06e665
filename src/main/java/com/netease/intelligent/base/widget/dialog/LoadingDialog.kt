/*
 * Holds two loading views in a dialog and shows exactly one at a time: the light view with no
 * dimming, or the message view over a half-dimmed window. setMessage with text switches to the
 * message view; with null it switches back.
 */
package com.netease.intelligent.base.widget.dialog

import android.content.Context
import android.view.View
import com.netease.intelligent.base.R
import com.netease.intelligent.base.framework.base.BaseDialog
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.Loading
import com.netease.intelligent.base.widget.LoadingLight

/**
 * Common loading dialog: shows a light loading view, or a normal one with a message.
 */
class LoadingDialog(context: Context) : BaseDialog(context, R.style.DialogTheme_NotBackground) {
    private var mMessage: CharSequence? = null
    private val mLoading: Loading by bindView(R.id.loading)
    private val mLoadingLight: LoadingLight by bindView(R.id.loading_light)

    init {
        // The layout must be set before showLightLoading touches the bound views.
        setContentView(R.layout.widget_common_dialog_loading)
        setCancelable(true)
        showLightLoading()
    }

    fun setMessage(text: CharSequence?) {
        mMessage = text

        if (text != null) {
            showLoading()
            mLoading.setMessage(text)
        } else {
            showLightLoading()
        }
    }

    /**
     * Starts both views whatever their visibility; dismiss later stops both.
     */
    fun startAnimation() {
        mLoadingLight.start()
        mLoading.start()
    }

    override fun dismiss() {
        super.dismiss()

        mLoadingLight.stop()
        mLoading.stop()
    }

    private fun showLightLoading() {
        mLoadingLight.visibility = View.VISIBLE
        mLoading.visibility = View.GONE
        window?.setDimAmount(0f)
    }

    private fun showLoading() {
        mLoading.visibility = View.VISIBLE
        mLoadingLight.visibility = View.GONE
        window?.setDimAmount(0.5f)
    }
}

/*
 * Provides a full-size overlay that switches between a spinning loading indicator, a tips panel
 * for empty and error messages, and a retry panel with a button, or hides itself to reveal
 * content. The three panels are inflated once and stacked as children. Each show method hides the
 * other two panels and makes the overlay visible, while showContent hides everything. Animation
 * state lives in isAnimating and a rotation built on first use: loading starts the spin and the
 * other states stop it. The no-argument error and retry variants fill their text from the network
 * state stream.
 */
package com.netease.intelligent.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService
import io.reactivex.android.schedulers.AndroidSchedulers

class LoadView @JvmOverloads constructor(
        context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0 ) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var loadingLayout: View
    private lateinit var retryText: TextView
    private lateinit var retryBtn: AppCompatButton
    private lateinit var tipsText: TextView
    private lateinit var loadingText: TextView
    private lateinit var loadingImageView: ImageView
    /**
     * Built on first use by ensureAnimate and reused after that.
     */
    private var rotateAnimation: RotateAnimation? = null
    /**
     * Guards startAnimation so repeated showLoading calls don't restart the rotation. Only
     * stopAnimation resets it.
     */
    private var isAnimating = false
    private lateinit var retryLayout: View
    private lateinit var tipsImageView: ImageView
    private lateinit var tipsLayout: View

    init {
        initViews(context)
    }

    private fun initViews(context: Context?) {
        val infalter = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        gravity = Gravity.CENTER
        // The overlay starts hidden until a show method is called.
        visibility = View.GONE
        orientation = VERTICAL
        // Inflating with a null root drops the layout roots' own layout params. The MATCH_PARENT
        // params passed to addView below take their place.
        retryLayout = infalter.inflate(R.layout.widget_common_view_retry,null)
        tipsLayout = infalter.inflate(R.layout.widget_common_view_tips,null)
        loadingLayout = infalter.inflate(R.layout.widget_common_view_loading,null)
        setBackgroundColor(resources.getColor(R.color.fill_4))
        retryText = retryLayout.findViewById<View>(R.id.common_retry_text) as TextView
        retryBtn = retryLayout.findViewById<View>(R.id.common_retry_btn) as AppCompatButton
        tipsText = tipsLayout.findViewById<View>(R.id.common_tips_text) as TextView
        tipsImageView = tipsLayout.findViewById<View>(R.id.common_tips_imageview) as ImageView
        loadingText = loadingLayout.findViewById<View>(R.id.message) as TextView
        loadingImageView = loadingLayout.findViewById<View>(R.id.image) as ImageView
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(tipsLayout,params)
        addView(retryLayout,params)
        addView(loadingLayout,params)
        // Because the overlay is clickable, it consumes touches, so views beneath it don't react
        // while it is shown.
        isClickable = true
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through resources.
     */
    fun setPageBackgroundColor( backgroundColor: Int){
        setBackgroundColor(resources.getColor(backgroundColor))
    }

    fun showContent() {
        stopAnimation()
        tipsLayout.visibility = View.GONE
        retryLayout.visibility = View.GONE
        loadingLayout.visibility = View.GONE
        visibility = View.GONE
    }

    /**
     * The loading text is not reset here. A message set by an earlier showLoading(str) or
     * showLoading(resId) stays on screen.
     */
    fun showLoading() {
        startAnimation()

        tipsLayout.visibility = View.GONE
        retryLayout.visibility = View.GONE
        loadingLayout.visibility = View.VISIBLE
        visibility = View.VISIBLE
    }

    fun showLoading(str: String?) {
        showLoading()
        // A null string keeps the current loading text. For example, showLoading(null) after
        // showLoading("Saving") still shows "Saving".
        if (str != null) {
            loadingText.text = str
        }
    }

    fun showLoading(resId: Int) {
        showLoading()
        loadingText.setText(resId)
    }

    /**
     * Shared by the empty and error variants, which differ only in what they write into tipsText.
     */
    private fun showTips() {
        stopAnimation()
        tipsLayout.visibility = View.VISIBLE
        retryLayout.visibility = View.GONE
        loadingLayout.visibility = View.GONE
        visibility = View.VISIBLE
    }

    fun showEmpty() {
        showTips()
        // Only this variant clears the click listener on the tips text. The other empty and error
        // variants leave any existing listener in place.
        tipsText.setOnClickListener(null)
        tipsText.setText(R.string.common_empty)
    }

    fun showEmpty(str: String) {
        showTips()
        tipsText.text = str
    }

    fun showEmpty(resId: Int) {
        showTips()
        tipsText.setText(resId)
    }

    /**
     * Sets the drawable as the image view's background, not its source. It persists across later
     * state changes.
     */
    fun setTipsImageView(drawableId: Int) {
        tipsImageView.setBackgroundResource(drawableId)
    }

    /**
     * The text is written later, when the network stream emits. Until then, tipsText keeps
     * whatever it showed before.
     */
    fun showError() {
        showTips()
        doJudgeNetworkStatus(tipsText)
    }

    fun showError(str: String) {
        showTips()
        tipsText.text = str
    }

    fun showError(resId: Int) {
        showTips()
        tipsText.setText(resId)
    }

    private fun showRetryLayout() {
        stopAnimation()
        tipsLayout.visibility = View.GONE
        loadingLayout.visibility = View.GONE
        retryLayout.visibility = View.VISIBLE
        visibility = View.VISIBLE
    }

    fun showRetry() {
        showRetryLayout()
        doJudgeNetworkStatus(retryText)
    }

    fun showRetry(str: String) {
        showRetryLayout()
        retryText.text = str
    }

    fun showRetry(resId: Int) {
        showRetryLayout()
        retryText.setText(resId)
    }

    /**
     * Writes no-network text when the emitted state is not connected, and generic error text
     * otherwise. A stream error also writes the error text and hands the throwable to L.exception.
     * Subscribing and observing both use the main thread, so setText runs there.
     */
    @SuppressLint("CheckResult")
    fun doJudgeNetworkStatus(textView: TextView){
        StateListenerService.network
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (!it.isConnected) {
                                textView.setText(R.string.common_no_network)
                            } else {
                                textView.setText(R.string.common_error)
                            }
                        },
                        {
                            textView.setText(R.string.common_error)
                            L.exception(it)
                        })
    }

    /**
     * Attaches the listener to the retry panel's button only, replacing any earlier listener on
     * it.
     */
    fun setRetryListener(onClickListener: OnClickListener) {
        retryBtn.setOnClickListener(onClickListener)
    }

    /**
     * This no-argument overload is separate from View.startAnimation(Animation). It rotates the
     * loading image, not this view.
     */
    fun startAnimation() {
        if (!isAnimating) {
            isAnimating = true
            ensureAnimate()
            loadingImageView.startAnimation(this.rotateAnimation);
        }
    }

    fun stopAnimation() {
        loadingImageView.clearAnimation()
        isAnimating = false
    }

    /**
     * Builds the rotation once. It turns from 0 to 359 degrees around the image centre (0.5 of its
     * width and height), takes 1000 ms per turn and repeats indefinitely. The linear interpolator
     * keeps the speed constant.
     */
    private fun ensureAnimate() {
        if (this.rotateAnimation == null) {
            this.rotateAnimation = RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            this.rotateAnimation?.repeatCount = Animation.INFINITE;
            this.rotateAnimation?.duration = (1000).toLong();
            this.rotateAnimation?.interpolator = LinearInterpolator();
        }
    }

}

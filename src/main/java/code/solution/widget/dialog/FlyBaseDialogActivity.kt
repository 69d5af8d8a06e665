/*
 * Shows a modal alert inside an Activity, built from a FlyAlertItem that a caller places in the
 * static sData slot before starting it. onCreate inflates the subclass layout and moves the item
 * into mData. It then finishes at once if there is no item, or renders and hands the
 * custom-content area to the item's callback. The protected handle* helpers each fill one part of
 * the layout from mData, using FlyDialogConfig colors where the item gives none. Taps on OK and on
 * the image go through onHandleOk, which may ask for permissions first, and onDestroy stops the OK
 * countdown and fires onDismiss.
 */
package code.solution.widget.dialog

import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity

import code.solution.util.permission.FlyPermission
import code.solution.util.permission.FlyPermissionItem
import code.solution.widget.imageview.FlyAnimationView
import code.solution.widget.imageview.FlyImageConfig
import code.solution.widget.textview.FlyTextView

import org.sufficientlysecure.htmltextview.LocalLinkMovementMethod

/**
 * Views are found by id on first use. A layout without a given id yields null, so the helpers
 * check each view before touching it.
 */
abstract class FlyBaseDialogActivity : AppCompatActivity() {
    companion object {
        /**
         * A single static slot, so only one pending item can wait here at a time; handleData moves
         * it into mData.
         */
        var sData: FlyAlertItem? = null
    }

    /**
     * False by default, so the back key is ignored until setCanPressBack(true) is called.
     */
    private var mCanPressBack = false

    /**
     * The first access must come after setContentView in onCreate, because lazy keeps whatever the
     * first lookup returned, null included.
     */
    private val mDialogMask by lazy { findViewById<RelativeLayout>(R.id.dialog_mask) }
    private val mDialogWrapper by lazy { findViewById<RelativeLayout>(R.id.dialog_wrapper) }
    private val mDialogClose by lazy { findViewById<ImageView>(R.id.dialog_close) }
    private val mDialogTitle by lazy { findViewById<FlyTextView>(R.id.dialog_title) }
    private val mDialogContent by lazy { findViewById<FlyTextView>(R.id.dialog_content) }
    private val mDialogCustomContentWrapper by lazy { findViewById<RelativeLayout>(R.id.dialog_custom_content_wrapper) }
    private val mDialogSelectedItemWrapper by lazy { findViewById<LinearLayout>(R.id.dialog_selected_item_wrapper) }
    val mDialogButtonWrapper by lazy { findViewById<LinearLayout>(R.id.dialog_button_wrapper) }
    val mDialogCancel by lazy { findViewById<Button>(R.id.dialog_cancel) }
    val mDialogOk by lazy { findViewById<Button>(R.id.dialog_ok) }
    private val mDialogMultiButtonWrapper by lazy { findViewById<LinearLayout>(R.id.dialog_multi_button_wrapper) }

    val mDialogImageWrapper by lazy { findViewById<FrameLayout>(R.id.dialog_image_wrapper) }
    private val mDialogImage by lazy { findViewById<ImageView>(R.id.dialog_image) }

    private val mDialogAnimationImage by lazy { findViewById<FlyAnimationView>(R.id.dialog_animation_image) }

    /**
     * Set only when okCountDown is above zero, and cancelled in onDestroy.
     */
    private var mCountDownTimer: CountDownTimer? = null

    /**
     * Null until handleData runs; once validateData passes, the render and click code reads it
     * with !!.
     */
    protected var mData: FlyAlertItem? = null

    protected abstract fun getLayoutRes(): Int

    /**
     * setContentView comes first so the lazy view lookups find the layout. handleData must run
     * before validateData, which checks the value it moved. On failure the activity finishes
     * without rendering, so renderView never meets a null mData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutRes())

        handleData()
        beforeRenderView()

        if (!validateData()) {
            finish()
        } else {
            renderView()
            afterRenderView()
        }
    }

    protected fun validateData(): Boolean {
        return mData != null
    }

    open protected fun handleData() {
        mData = sData
        // The item is taken once and the static slot cleared, so a later dialog cannot pick up
        // this one's data. Turning or resizing the screen keeps the instance (the manifest lets it
        // handle those); a second onCreate after another recreation finds null, fails
        // validateData and finishes.
        sData = null
    }

    /**
     * Example: with empty okText and cancelText, isShowClose and isCloseOuterWhenClick false and
     * no selected items, okText becomes the dialog_ok string, so a later handleButton still shows
     * an OK button.
     */
    protected open fun renderView() {
        // 如果没有任何按钮，设置为显示 OK 按钮
        if (TextUtils.isEmpty(mData!!.okText) && TextUtils.isEmpty(mData!!.cancelText)
            && !mData!!.isShowClose && !mData!!.isCloseOuterWhenClick && mData!!.selectedItems.isEmpty()
        ) {
            mData!!.okText = getString(R.string.dialog_ok)
        }

        // 统计次数
        mData!!.hasStatistics()
    }

    protected fun beforeRenderView() {

    }

    /**
     * The callback receives the wrapper (null if the layout lacks it) after renderView, so custom
     * views go in after the standard content.
     */
    protected fun afterRenderView() {
        if (mData?.customViewCallBack != null) {
            mDialogCustomContentWrapper?.visibility = View.VISIBLE
            mData?.customViewCallBack?.invoke(mDialogCustomContentWrapper)
        }
    }

    /**
     * Without isCloseOuterWhenClick no listener is set here, and taps on the mask do not close the
     * dialog.
     */
    protected fun handleMask() {
        if (mData!!.isCloseOuterWhenClick && mDialogMask != null) {
            mDialogMask!!.setOnClickListener {
                finish()
            }
        }
    }

    /**
     * The close icon finishes the dialog and counts via hasStatistics, but it runs neither the
     * cancel URL nor onCancel.
     */
    protected fun handleClose() {
        if (mData!!.isShowClose && mDialogClose != null) {
            mDialogClose!!.visibility = View.VISIBLE
            mDialogClose!!.setOnClickListener {
                finish()
                mData!!.hasStatistics()
            }
        }
    }

    /**
     * The title is rendered as HTML. A non-zero global title color is applied even when the title
     * is hidden.
     */
    protected open fun handleTitle() {
        if (mData?.alertTitle.isNullOrEmpty()) {
            mDialogTitle?.visibility = View.GONE
        } else {
            mDialogTitle?.visibility = View.VISIBLE
            mDialogTitle?.setHtml(mData!!.alertTitle)
        }

        if (FlyDialogConfig.titleTextColorRes != 0) {
            mDialogTitle?.setTextColor(getColorCompat(FlyDialogConfig.titleTextColorRes))
        }
    }

    /**
     * The runtime type of the content picks the rendering: a String is parsed as HTML and any
     * other CharSequence is set as is. Only a SpannableString gets LocalLinkMovementMethod so its
     * link spans react to taps; other Spanned types such as SpannableStringBuilder keep the
     * default. contentGravity applies only when content is shown.
     */
    protected fun handleContent() {
        if (mDialogContent == null) {
            return
        }
        val charSequence = mData?.alertContent

        if (TextUtils.isEmpty(charSequence)) {
            mDialogContent.visibility = View.GONE
        } else {
            mDialogContent.visibility = View.VISIBLE

            if (charSequence is String) {
                mDialogContent.setHtml(charSequence)
            } else {
                mDialogContent.text = charSequence

                if (charSequence is SpannableString) {
                    mDialogContent.movementMethod = LocalLinkMovementMethod.getInstance()
                }
            }

            mDialogContent.gravity = mData!!.contentGravity
        }

        if (FlyDialogConfig.contentTextColorRes != 0) {
            mDialogContent.setTextColor(getColorCompat(FlyDialogConfig.contentTextColorRes))
        }
    }


    @JvmOverloads
    open protected fun handleImage(alertImage: Any? = mData!!.alertImageUrl) {
        mDialogAnimationImage?.loop(false)
        mDialogImageWrapper?.visibility = View.GONE
        mDialogImage?.visibility = View.GONE
        mDialogAnimationImage?.visibility = View.GONE

        if (alertImage is Int && alertImage != 0) {
            mDialogImageWrapper?.visibility = View.VISIBLE
            mDialogImage?.visibility = View.VISIBLE
            mDialogImage?.setImageResource(alertImage)
        } else if (alertImage is String && !TextUtils.isEmpty(alertImage)) {
            if (mDialogImageWrapper != null) {
                mDialogImageWrapper.visibility = View.VISIBLE
            }

            if (!alertImage.endsWith(".json")) {
                mDialogImage?.let {
                    it.visibility = View.VISIBLE
                    FlyImageConfig.imageLoader?.loadImage(alertImage, it)
                }
            } else if (mDialogAnimationImage != null) {
                mDialogAnimationImage.visibility = View.VISIBLE
                mDialogAnimationImage.setImageAssetsFolder("anim_images/", alertImage)
                mDialogAnimationImage.loop(true)
                if (alertImage.startsWith("http") || alertImage.startsWith("https")) {
                    mDialogAnimationImage.playFromUrl(alertImage)
                } else {
                    mDialogAnimationImage.setAnimation(alertImage)
                    mDialogAnimationImage.playAnimation()
                }
            }
        }
    }

    /**
     * Image taps act exactly like OK, including any permission request.
     */
    protected fun handleImageClick() {
        if (mDialogImage != null) {
            mDialogImage.setOnClickListener {
                onHandleOk()
            }
        }
        if (mDialogAnimationImage != null) {
            mDialogAnimationImage.setOnClickListener {
                onHandleOk()
            }
        }
    }

    /**
     * Rows are rebuilt on each call, so repeat calls do not stack duplicates. Each row is 16sp
     * bold, right-aligned, with 6dp vertical padding. A tap runs the item's click and then
     * finishes, without statistics.
     */
    protected fun handleSelectedItem() {
        if (mDialogSelectedItemWrapper != null) {
            val selectedItems = mData!!.selectedItems

            mDialogSelectedItemWrapper.removeAllViews()
            if (!selectedItems.isEmpty()) {
                mDialogSelectedItemWrapper.visibility = View.VISIBLE
                for (selectedItem in selectedItems) {
                    val text = selectedItem.text
                    val click = selectedItem.click

                    val textView = TextView(this)
                    textView.text = text
                    textView.setTextSize(16f)
                    textView.gravity = Gravity.END
                    textView.typeface = Typeface.create(textView.typeface, Typeface.BOLD)
                    textView.setBackgroundResource(R.drawable.dialog_background_bordered)
                    textView.setTextColor(selectedItem.color)
                    textView.setPadding(0, dp2px(6f).toInt(), 0, dp2px(6f).toInt())
                    textView.setOnClickListener {
                        click?.invoke()
                        finish()
                    }

                    val layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    mDialogSelectedItemWrapper.addView(textView, layoutParams)
                }
            } else {
                mDialogSelectedItemWrapper.visibility = View.GONE
            }
        }
    }

    /**
     * When both texts are empty the whole wrapper is hidden. Each button is made visible only for
     * non-empty text and is never hidden here, so otherwise the layout's own visibility stands. A
     * color of 0 on the item means unset and falls back to the FlyDialogConfig resource when that
     * is non-zero. A non-zero item color is used directly as a color int.
     */
    open protected fun handleButton() {
        val cancelText = mData?.cancelText ?: ""
        val okText = mData?.okText ?: ""

        if (TextUtils.isEmpty(cancelText) && TextUtils.isEmpty(okText)) {
            mDialogButtonWrapper?.visibility = View.GONE
        }

        if (mDialogOk != null) {
            if (!TextUtils.isEmpty(okText)) {
                mDialogOk.visibility = View.VISIBLE
                mDialogOk.text = okText
                mDialogOk.setOnClickListener {
                    onHandleOk()
                }

                // 处理倒计时
                val okCountDown = mData?.okCountDown ?: 0
                // Example: okCountDown 5 disables the button for 5000 ms, ticking each second. The
                // label shows millisUntilFinished / 1000 floored, so 2500 ms left reads okText(2).
                // onFinish restores the plain text and enables the button.
                if (okCountDown > 0) {
                    mDialogOk.isEnabled = false
                    mCountDownTimer =
                        object : CountDownTimer((okCountDown * 1000).toLong(), 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                mDialogOk?.text =
                                    okText + "(" + millisUntilFinished.div(1000) + ")"
                            }

                            override fun onFinish() {
                                mDialogOk?.text = okText
                                mDialogOk?.isEnabled = true
                            }
                        }.start()
                }

                // 设置按钮颜色
                if (mData != null && mData!!.okTextColor == 0) {
                    if (FlyDialogConfig.okTextColorRes != 0) {
                        mDialogOk.setTextColor(getColorCompat(FlyDialogConfig.okTextColorRes))
                    }
                } else {
                    mDialogOk.setTextColor(mData!!.okTextColor)
                }
            }
        }

        if (mDialogCancel != null && !TextUtils.isEmpty(cancelText)) {
            mDialogCancel.visibility = View.VISIBLE
            mDialogCancel.text = cancelText

            if (mData != null && mData!!.cancelTextColor != 0) {
                mDialogCancel.setTextColor(mData!!.cancelTextColor)
            }
            mDialogCancel.setOnClickListener {
                onHandleCancel()
            }

            if (mData == null || mData!!.cancelTextColor == 0) {
                if (FlyDialogConfig.cancelTextColorRes != 0) {
                    mDialogCancel.setTextColor(getColorCompat(FlyDialogConfig.cancelTextColorRes))
                }
            } else {
                mDialogCancel.setTextColor(mData!!.cancelTextColor)
                return
            }
        }
    }

    /**
     * Example: with two permissions, only the first item carries the dialog_permission_tips text
     * and the second gets an empty string. The OK work then runs only inside the callback passed
     * to FlyPermission.
     */
    private fun onHandleOk() {
        if (mData?.permissions != null && mData!!.permissions!!.isNotEmpty()) {
            val permissions = mData!!.permissions!!
            val item = ArrayList<FlyPermissionItem>()
            permissions.forEach {
                item.add(
                    FlyPermissionItem(
                        it, if (item.isEmpty()) {
                            getString(R.string.dialog_permission_tips)
                        } else ""
                    )
                )
            }
            FlyPermission.requestPermissionIfNotGranted(this, item, {
                doHandlerOk()
            })
        } else {
            doHandlerOk()
        }
    }

    /**
     * finish() only schedules closing, so the URL handler and onOkHandler still run after it. The
     * URL is passed on only if FlyDialogConfig.urlHandler is configured.
     */
    private fun doHandlerOk() {
        mData!!.hasStatistics()

        if (mData!!.isCloseWhenSubmit) {
            finish()
        }
        val okUrl = mData!!.okUrl
        if (!TextUtils.isEmpty(okUrl)) {
            FlyDialogConfig.urlHandler?.let {
                it.invoke(okUrl!!)
            }
        }

        mData?.onOkHandler?.invoke(this)
    }

    /**
     * Unlike OK, there is no permission step, and onCancel runs before the dialog finishes.
     */
    private fun onHandleCancel() {
        mData!!.hasStatistics()

        val cancelUrl = mData!!.cancelUrl
        if (!TextUtils.isEmpty(cancelUrl)) {
            FlyDialogConfig.urlHandler?.let {
                it.invoke(cancelUrl!!)
            }
        }

        mData?.onCancel?.invoke(this)

        if (mData!!.isCloseWhenCancel) {
            finish()
        }
    }

    override fun onBackPressed() {
        if (mCanPressBack) {
            super.onBackPressed()
        }
    }

    /**
     * This is public, so code holding the activity, such as callbacks handed this activity, can
     * enable the back key.
     */
    fun setCanPressBack(canPressBack: Boolean) {
        mCanPressBack = canPressBack
    }

    /**
     * Shows the custom-content wrapper and appends the view to it; nothing happens if the layout
     * has no such wrapper.
     */
    protected fun addCustomView(view: View) {
        mDialogCustomContentWrapper?.visibility = View.VISIBLE
        mDialogCustomContentWrapper?.addView(view)
    }

    /**
     * Each call to finish, including an allowed back press, swaps in the fade-out exit transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.dialog_no_animate, R.anim.dialog_fade_out)
    }

    /**
     * The timer is cancelled first so onTick cannot touch the button of a destroyed activity.
     * onDismiss runs on every destroy that has data, whichever control closed the dialog.
     */
    override fun onDestroy() {
        mCountDownTimer?.let {
            it.cancel()
            mCountDownTimer = null
        }
        super.onDestroy()

        mData?.let {
            if (it.onDismiss != null) {
                it.onDismiss!!.invoke()
            }
        }
    }

    /**
     * Turns a color resource id from FlyDialogConfig into a color int, whereas the item's own
     * colors are already color ints.
     */
    private fun getColorCompat(@ColorRes color: Int): Int {
        return resources.getColor(color)
    }

    /**
     * Example: 6dp at density 2.0 gives 12.0px, which the caller truncates with toInt.
     */
    private fun dp2px(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp, resources.displayMetrics
        )
    }
}

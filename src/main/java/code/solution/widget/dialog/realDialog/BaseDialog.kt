/*
 * A base class for Android dialogs whose text, buttons, list rows, image and close icon are all
 * filled from one FlyAlertItem, with global colours and a URL handler taken from FlyDialogConfig.
 * A subclass supplies the layout resource and a renderView that calls whichever handle* methods
 * its layout supports. The views are looked up lazily by id, so every handler only works after
 * onCreate has set the content view. OK taps can pass through a permission request before reaching
 * doHandlerOk, and both OK and cancel may run a URL, a callback with the host Activity, and then
 * dismiss.
 */
package code.solution.widget.dialog.realDialog

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.app.Service
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import code.solution.util.permission.FlyPermission
import code.solution.util.permission.FlyPermissionItem
import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialogConfig
import code.solution.widget.dialog.R
import code.solution.widget.dialog.utils.dp
import code.solution.widget.imageview.FlyAnimationView
import code.solution.widget.imageview.FlyImageConfig
import code.solution.widget.textview.FlyTextView

import org.sufficientlysecure.htmltextview.LocalLinkMovementMethod

/**
 * An abstract dialog driven by the alert item. Subclasses give layoutRes and renderView, and
 * onCreate calls them in that order, so the view fields resolve against the subclass layout.
 */
abstract class BaseDialog(internal val alert: FlyAlertItem, context: Context, themeResId: Int) : Dialog(context, themeResId) {
    /**
     * Holds the OK-button countdown started in handleButton, so it can be reached from outside
     * this class.
     */
    internal var mCountDownTimer: CountDownTimer? = null
    constructor(alert: FlyAlertItem, context: Context) : this(alert, context, 0)

    protected abstract val layoutRes: Int

    /**
     * 渲染实际View
     */
    abstract fun renderView()


    /**
     * Each view field is looked up once and then cached by lazy. If one is read before
     * setContentView, the cached value stays null for the life of the dialog. A layout that lacks
     * an id also yields null, which is why the handlers use safe calls.
     */
    internal val dialogTitle by lazy {
        this.findViewById<FlyTextView>(
            R.id.dialog_title
        )
    }
    internal val dialogContent by lazy {
        this.findViewById<FlyTextView?>(
            R.id.dialog_content
        )
    }
    internal val dialogClose by lazy {
        this.findViewById<ImageView?>(
            R.id.dialog_close
        )
    }
    internal val dialogSelectedItemWrapper by lazy {
        this.findViewById<LinearLayout?>(
            R.id.dialog_selected_item_wrapper
        )
    }
    internal val dialogButtonWrapper by lazy { findViewById<LinearLayout?>(R.id.dialog_button_wrapper) }
    internal val dialogCancel by lazy { findViewById<Button?>(R.id.dialog_cancel) }
    internal val dialogOk by lazy { findViewById<Button?>(R.id.dialog_ok) }
    internal val dialogImageWrapper by lazy { findViewById<FrameLayout?>(R.id.dialog_image_wrapper) }
    internal val dialogImage by lazy { findViewById<ImageView?>(R.id.dialog_image) }
    internal val dialogAnimationImage by lazy { findViewById<FlyAnimationView?>(R.id.dialog_animation_image) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before renderView, because renderView reads the lazy view fields.
        setContentView(layoutRes)
        // A transparent window background lets the layout's own drawable set the dialog's visible
        // shape.
        this.window?.setBackgroundDrawableResource(android.R.color.transparent)
        renderView()
    }

    open fun handleMask() {
        // One flag controls both the back key and taps outside the dialog.
        setCancelable(alert.isCloseOuterWhenClick)
        setCanceledOnTouchOutside(alert.isCloseOuterWhenClick)
    }

    open fun handleTitle() {
        val alertTitle = alert.alertTitle
        if (alertTitle.isNullOrEmpty()) {
            dialogTitle?.visibility = View.GONE
        } else {
            dialogTitle?.apply {
                visibility = View.VISIBLE
                setHtml(alertTitle)
                // A resource id of 0 means no global colour is set, so the layout's colour is
                // kept.
                if (FlyDialogConfig.titleTextColorRes != 0) setTextColor(getColorCompat(FlyDialogConfig.titleTextColorRes))
            }
        }
    }

    open fun handleContent() {
        val alertContent = alert.alertContent
        if (alertContent.isNullOrEmpty()) {
            dialogContent?.visibility = View.GONE
        } else {
            dialogContent?.apply {
                visibility = View.VISIBLE
                // A plain String is parsed as HTML. Any other CharSequence is shown as is, and a
                // SpannableString also gets a link movement method so its clickable spans react to
                // taps.
                when (alertContent) {
                    is String -> setHtml(alertContent)
                    else -> {
                        text = alertContent
                        if (alertContent is SpannableString) movementMethod =
                            LocalLinkMovementMethod.getInstance()
                    }
                }
                gravity = alert.contentGravity
                if (FlyDialogConfig.contentTextColorRes != 0) setTextColor(getColorCompat(FlyDialogConfig.contentTextColorRes))
            }
        }
    }

    open fun handleClose() {
        if (alert.isShowClose)
            dialogClose?.apply {
                visibility = View.VISIBLE
                setOnClickListener { dismiss() }
            }
    }

    open fun handleSelectedItem() {
        dialogSelectedItemWrapper?.apply {
            // Clearing first means calling this again rebuilds the rows instead of adding
            // duplicates.
            removeAllViews()
            val selectedItems = alert.selectedItems
            if (selectedItems.isNotEmpty()) {
                visibility = View.VISIBLE
                for (selectedMenuBean in selectedItems) {
                    val text = selectedMenuBean.text
                    val click = selectedMenuBean.click

                    val textView = TextView(context)
                    textView.text = text
                    textView.textSize = 16F
                    textView.gravity = Gravity.END
                    textView.typeface =
                        Typeface.create(textView.typeface, Typeface.BOLD)
                    textView.setBackgroundResource(R.drawable.dialog_background_bordered)
                    textView.setTextColor(selectedMenuBean.color)
                    textView.setPadding(0, 6.dp, 0, 6.dp)

                    // Each row runs its own callback, if any, and then always dismisses the
                    // dialog.
                    textView.setOnClickListener {
                        click?.invoke()
                        dismiss()
                    }
                    val layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    addView(textView, layoutParams)
                }
            } else {
                visibility = View.GONE
            }
        }
    }

    open fun handleButton() {
        val cancelText = alert.cancelText ?: ""
        val okText = alert.okText ?: ""

        // The wrapper is hidden only when both labels are empty. Each button is only ever made
        // visible here, so a button with an empty label keeps whatever visibility the layout gives
        // it.
        if (cancelText.isEmpty() && okText.isEmpty()) {
            dialogButtonWrapper?.apply {
                visibility = View.GONE
            }
        }
        if (okText.isNotEmpty()) {
            dialogOk?.apply {
                visibility = View.VISIBLE
                text = okText
                setOnClickListener {
                    onHandleOk()
                }

                val okCountDownSecond = alert.okCountDown
                // With okCountDown = 3, the timer runs for 3000 ms and ticks every 1000 ms. The
                // button stays disabled, and its label shows the remaining whole seconds (integer
                // division, so 2500 ms shows "(2)") until onFinish restores the label and enables
                // it.
                if (okCountDownSecond > 0) {
                    isEnabled = false
                    mCountDownTimer = object : CountDownTimer(
                        (okCountDownSecond * 1000).toLong(),
                        1000
                    ) {
                        override fun onTick(millisUntilFinished: Long) {
                            this@apply.text = "$okText(${millisUntilFinished / 1000})"
                        }

                        override fun onFinish() {
                            this@apply.text = okText
                            isEnabled = true
                        }
                    }.start()
                }

                // A colour set on the alert is used as a raw colour value and wins. Otherwise the
                // global setting is treated as a colour resource and resolved.
                if (alert.okTextColor != 0)
                    setTextColor(alert.okTextColor)
                else if (FlyDialogConfig.okTextColorRes != 0)
                    setTextColor(getColorCompat(FlyDialogConfig.okTextColorRes))
            }
        }
        if (cancelText.isNotEmpty()) {
            dialogCancel?.apply {
                visibility = View.VISIBLE
                text = cancelText
                setOnClickListener {
                    onHandleCancel()
                }
                // Uses the same precedence as the OK button: the alert's raw colour first, then
                // the global colour resource.
                if (alert.cancelTextColor != 0)
                    setTextColor(alert.cancelTextColor)
                else if (FlyDialogConfig.cancelTextColorRes != 0)
                    setTextColor(getColorCompat(FlyDialogConfig.cancelTextColorRes))
            }
        }
    }
    /**
     * 点击确认按钮时处理内容
     */
    open fun onHandleOk() {
        // If the alert lists permissions, the OK action is deferred until they are granted, and
        // the early return stops doHandlerOk from also running right away. A non-null but empty
        // list still goes through the permission request.
        alert.permissions?.let {
            val fly = ArrayList<FlyPermissionItem>()
            it.forEach { perStr ->
                val item =
                    FlyPermissionItem(perStr, if (fly.isEmpty()) context.getString(R.string.dialog_permission_tips) else "")
                fly.add(item)
            }
            FlyPermission.requestPermissionIfNotGranted(context, fly, {
                doHandlerOk()
            })
            return
        }

        doHandlerOk()
    }

    open fun doHandlerOk() {
        //跳转URL
        val okUrl = alert.okUrl
        // The order is: URL handler first, then the alert's callback, and the callback runs only
        // if an Activity can be found from the context. Dismissing comes last, so the callback
        // still sees the dialog showing.
        if (!okUrl.isNullOrEmpty()) {
            FlyDialogConfig.urlHandler?.invoke(okUrl)
        }
        activityFromContext?.let {
            //处理确认时事件
            alert.onOkHandler?.invoke(it)
        }
        //触发确认时关闭窗口
        if (alert.isCloseWhenSubmit) dismiss()
    }

    /**
     * 点击取消按钮时处理内容
     */
    open fun onHandleCancel() {
        //跳转URL
        val cancelUrl = alert.cancelUrl
        // Mirrors doHandlerOk for the cancel path, with a separate URL, callback and close flag.
        if (!cancelUrl.isNullOrEmpty()) {
            FlyDialogConfig.urlHandler?.invoke(cancelUrl)
        }
        activityFromContext?.let {
            //处理取消时事件
            alert.onCancel?.invoke(it)
        }
        //触发取消时关闭窗口
        if (alert.isCloseWhenCancel) dismiss()
    }

    /**
     * Int-res
     * String-uri
     */
    open fun handleImage(url: Any? = alert.alertImageUrl) {
        // Everything is reset to hidden and non-repeating first, so calling this again with a
        // different source does not leave the previous image or animation showing. A null or
        // unsupported source leaves all of it hidden.
        dialogAnimationImage?.apply {
            repeatCount = 0
            visibility = View.GONE
        }
        dialogImageWrapper?.visibility = View.GONE
        dialogImage?.visibility = View.GONE
        if (url is Int) {
            // A resource id of 0 means no image.
            if (url != 0) {
                dialogImageWrapper?.visibility = View.VISIBLE
                dialogImage?.apply {
                    visibility = View.VISIBLE
                    setImageResource(url)
                }
            }
        } else if (url is String && !TextUtils.isEmpty(url)) {
            dialogImageWrapper?.visibility = View.VISIBLE
            // A String ending in ".json" is treated as an animation and loops forever. It is
            // fetched when it starts with "http", and otherwise loaded by name, with bitmaps taken
            // from the "anim_images/" assets folder.
            if (url.endsWith(".json")) {
                dialogAnimationImage?.apply {
                    visibility = View.VISIBLE
                    setImageAssetsFolder("anim_images/", url)
                    // 无限循环播放
                    repeatCount = -1
                    if (url.startsWith("http") || url.startsWith("https")) {
                        playFromUrl(url)
                    } else {
                        setAnimation(url)
                        playAnimation()
                    }

                }
            } else {
                // Any other non-empty String goes to the global image loader. If no loader is
                // configured, the view is shown empty.
                dialogImage?.apply {
                    visibility = View.VISIBLE
                    FlyImageConfig.imageLoader?.loadImage(url, this)
                }
            }
        }
    }

    open fun handleImageClick() {
        // Tapping either image acts like pressing OK, including any permission request.
        dialogImage?.setOnClickListener {
            onHandleOk()
        }

        dialogAnimationImage?.setOnClickListener {
            onHandleOk()
        }
    }

    private fun getColorCompat(@ColorRes res: Int) = ContextCompat.getColor(context, res)

    private val activityFromContext: Activity?
        get() {
            // Activity is checked first. Application and Service can never wrap an Activity, so
            // the search stops there. Any other ContextWrapper is unwrapped one baseContext at a
            // time until an Activity turns up or the chain ends, which yields null.
            val dialogContext = context
            if (dialogContext is Activity)
                return dialogContext
            else if (dialogContext is Application || dialogContext is Service) return null// 已经到头的回溯,不必再查看
            var context: Context? = dialogContext
            while (context is ContextWrapper) {
                // 逐层解包ContextWrapper，找到Activity就返回
                if (context is Activity)
                    return context
                context = context.baseContext
            }
            return null
        }
}

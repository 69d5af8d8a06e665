/*
 * Makes a Lottie view act as a button that moves through default, pressed, loading, success and
 * fail looks. A press shows the pressed look, and a release inside the view calls performClick.
 * That switches to loading: clicks are disabled, a rotation runs and a coroutine timeout is
 * started that resets the button. Callers then call success() or fail(), which cancel the timeout,
 * set the result background and play a Lottie animation once. lottieListener resets the button 500
 * ms after that animation ends. renderDef is the shared reset, and it stops every running effect.
 */
package com.melvevia.widget.button

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 异步运行状态按钮（Button）
 * 支持加载状态，成功状态(支持lottie动画),失败状态（支持lottie动画），超时时间配置
 */
class RunStateButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : LottieAnimationView(context, attrs, defStyleAttr) {

    /**
     * 正常状态样式
     */
    private var defSrc = -1
    private var defBackground = R.drawable.def_bg

    /**
     * 按下状态样式
     */
    private var pressSrc = -1
    private var pressBackground = R.drawable.def_bg

    /**
     * 加载状态样式
     */
    private var loadingSrc = -1
    private var loadingBackground = R.drawable.def_bg

    /**
     * 成功状态样式
     */
    private var successRawId = -1
    private var successFileName: String? = null
    private var successBackground = R.drawable.def_bg

    /**
     * 失败状态样式
     */
    private var failRawId = -1
    private var failFileName: String? = null
    private var failBackground = R.drawable.def_bg

    /**
     * Counted in seconds; renderLoading multiplies it by 1000, so the default 5 waits 5000 ms.
     */
    private var timeout = 5//s

    /**
     * Holds the latest loading timeout so that success, fail and renderDef can cancel it before it
     * resets a result look.
     */
    private var timeoutJob: Job? = null
    /**
     * Created on first use, which is the end() call in the renderDef posted from init, so it
     * starts and ends at once. end() leaves rotation at 360, which looks the same as 0.
     */
    private val animLoading by lazy {
        ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
            interpolator = LinearInterpolator()
            repeatCount = ObjectAnimator.INFINITE
            duration = 2000L
            start()
        }
    }

    init {
        // Must run before init, because renderDef reads the resource ids that initAttr fills.
        initAttr(attrs, defStyleAttr)
        init()
    }

    private fun initAttr(attrs: AttributeSet?, defStyleAttr: Int) {
        val array =  context.obtainStyledAttributes(
            attrs, R.styleable.RunStateButton, defStyleAttr, 0
        )
        // A src id left at -1 means no attribute was given, and the render methods then keep the
        // current image.
        defSrc = array.getResourceId(R.styleable.RunStateButton_defSrc, defSrc)
        defBackground =
            array.getResourceId(R.styleable.RunStateButton_defBackground, defBackground)
        pressSrc = array.getResourceId(R.styleable.RunStateButton_pressSrc, pressSrc)
        pressBackground =
            array.getResourceId(R.styleable.RunStateButton_pressBackground, pressBackground)
        loadingSrc = array.getResourceId(R.styleable.RunStateButton_loadingSrc, loadingSrc)
        loadingBackground =
            array.getResourceId(R.styleable.RunStateButton_loadingBackground, loadingBackground)

        // Raw ids default to 0, not -1, and only values above 0 count as set.
        successRawId = array.getResourceId(R.styleable.RunStateButton_successRawId, 0)
        successFileName = array.getString(R.styleable.RunStateButton_successFailName)
        successBackground =
            array.getResourceId(R.styleable.RunStateButton_successBackground, successBackground)

        failRawId = array.getResourceId(R.styleable.RunStateButton_failRawId, 0)
        failFileName = array.getString(R.styleable.RunStateButton_failFileName)
        failBackground =
            array.getResourceId(R.styleable.RunStateButton_failBackground, failBackground)

        timeout = array.getInteger(R.styleable.RunStateButton_runTimeout, timeout)

        array.recycle()
    }

    private fun init() {
        renderDef()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Clicks are disabled while loading, but the touch is still consumed, so it does nothing
        // and is not passed on.
        if (!isClickable) {
            return true
        }
        when {
            event?.action == MotionEvent.ACTION_DOWN -> {
                requestFocus()
                renderPress()
            }

            event?.action == MotionEvent.ACTION_UP -> {
                // A release outside the view counts as an abandoned press. For example, with width
                // 200 and x 250, the default look returns and no click fires.
                if (event.x > width || event.x < 0 || event.y > height || event.y < 0) {
                    renderDef()
                } else {
                    performClick()
                    return true
                }
            }

            event?.action == MotionEvent.ACTION_CANCEL -> {
                renderDef()
            }
        }
        // Consuming every action keeps the gesture coming to this view; ACTION_MOVE is ignored, so
        // the pressed look stays during the move.
        return true
    }

    override fun performClick(): Boolean {
        // Loading is shown before the click listeners run; success() and fail() post their work,
        // so they run after it.
        renderLoading()
        return super.performClick()
    }

    override fun performLongClick(): Boolean {
        // Long clicks are consumed without doing anything.
        return true
    }


    fun success() {
        renderSuccess()
    }

    fun fail() {
        renderFail()
    }

    private fun renderDef() {
        // Posted because the coroutines call it off the main thread, and View.post runs the block
        // on the UI thread.
        this@RunStateButton.post() {
            isClickable = true

            if (defSrc > -1) {
                setImageDrawable(ContextCompat.getDrawable(context, defSrc))
            }
            background = ContextCompat.getDrawable(context, defBackground)

            animLoading.end()
            cancelAnimation()
            timeoutJob?.cancel()
            // Each result adds the listener again, so removing it here stops one animation from
            // firing it twice.
            removeAnimatorListener(lottieListener)
        }
    }

    private fun renderPress() {
        if (pressSrc > -1) {
            setImageDrawable(ContextCompat.getDrawable(context, pressSrc))
        }
        background = ContextCompat.getDrawable(context, pressBackground)
    }

    private fun renderLoading() {
        isClickable = false

        if (loadingSrc > -1) {
            setImageDrawable(ContextCompat.getDrawable(context, loadingSrc))
        }

        background = ContextCompat.getDrawable(context, loadingBackground)

        animLoading.start()

        // GlobalScope.launch with no dispatcher runs on Dispatchers.Default; renderDef's post
        // brings the reset back to the UI thread.
        timeoutJob = GlobalScope.launch {
            delay(timeout * 1000L)
            renderDef()
        }
    }

    private fun renderSuccess() {
        this@RunStateButton.post() {
            animLoading.end()
            timeoutJob?.cancel()
            background = ContextCompat.getDrawable(context, successBackground)

            // A raw resource takes precedence over an asset file name.
            if (successRawId > 0) {
                setAnimation(successRawId)
            } else if (!successFileName.isNullOrEmpty()) {
                setAnimation(successFileName)
            } else {
                // With no success animation, the success look stays 500 ms, as after an
                // animation, and then the button resets.
                GlobalScope.launch {
                    delay(500L)
                    renderDef()
                }
                return@post
            }

            playAnimation()
            // Setting repeatCount to 0 makes the animation play once, so onAnimationEnd fires and
            // the reset follows.
            repeatCount = 0
            addAnimatorListener(lottieListener)
        }
    }

    private fun renderFail() {
        this@RunStateButton.post() {
            animLoading.end()
            timeoutJob?.cancel()
            background = ContextCompat.getDrawable(context, failBackground)

            if (failRawId > 0) {
                setAnimation(failRawId)
            } else if (!failFileName.isNullOrEmpty()) {
                setAnimation(failFileName)
            } else {
                // With no fail animation the button resets at once, unlike the 500 ms pause after
                // success, so the fail background is replaced on the next message.
                renderDef()
                return@post
            }

            playAnimation()
            repeatCount = 0
            addAnimatorListener(lottieListener)
        }
    }

    /**
     * Only read inside posted blocks, which run after construction, so it is assigned by then even
     * though it is declared after init.
     */
    private val lottieListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {

        }

        override fun onAnimationEnd(animation: Animator?) {
            // Keeps the final frame visible for 500 ms before renderDef resets the button.
            GlobalScope.launch {
                delay(500L)
                renderDef()
            }
        }

        override fun onAnimationCancel(animation: Animator?) {

        }
        override fun onAnimationStart(animation: Animator?) {

        }
    }
}

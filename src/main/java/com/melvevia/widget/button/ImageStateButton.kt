/*
 * Renders an image button with two settled looks (on and off), a press look that previews the
 * opposite state, and a loading look that spins the view until the owner confirms. Touches drive
 * press, restore and click, and a click enters loading and disables further clicks. Only
 * switchOnOff changes isOn. Loading settles either through switchOnOff or, after timeout seconds,
 * through a background coroutine that re-renders the unchanged state. Settled renders are posted
 * to the view's thread, end the spin and cancel the pending timeout job.
 */
package com.melvevia.widget.button

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * defStyleAttr defaults to -1, and initAttr also uses it as the fallback for every Src attribute,
 * so an unset Src stays -1.
 */
class ImageStateButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) :
    AppCompatImageButton(context, attrs, defStyleAttr) {

    /**
     * Set only from the XML attribute and switchOnOff; a click shows loading but leaves this
     * unchanged.
     */
    var isOn = false
        private set
    private var timeoutJob: Job? = null
    /**
     * Spins 0 to 360 degrees every 2 seconds at constant speed, forever. The lazy block also
     * starts it, so the first settled render from init creates it and ends it at once.
     */
    private val animLoading by lazy {
        val animLoading = ObjectAnimator.ofFloat(
            this,
            "rotation", 0f, 360f
        )
        animLoading.interpolator = LinearInterpolator()
        animLoading.repeatCount = ValueAnimator.INFINITE
        animLoading.duration = 2000
        animLoading.start()
        animLoading
    }

    // defs
    private var onSrc = -1
    /**
     * Any Src left at -1 fails the > -1 checks and keeps the current image, while each background
     * always falls back to def_bg.
     */
    private var offSrc = -1
    private var onBackground = R.drawable.def_bg
    private var offBackground = R.drawable.def_bg

    private var press2OnSrc = -1
    private var press2OffSrc = -1
    private var press2OnBackground = R.drawable.def_bg
    private var press2OffBackground = R.drawable.def_bg

    private var loading2OnSrc = -1
    private var loading2OffSrc = -1
    private var loading2OnBackground = R.drawable.def_bg
    private var loading2OffBackground = R.drawable.def_bg

    private var timeout = 5  // 长时间无反馈时自动恢复的秒数


    init {
        initAttr(attrs, defStyleAttr)
        init()
    }

    private fun initAttr(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.ImageStateButton, defStyleAttr, 0)
        isOn = typedArray.getBoolean(R.styleable.ImageStateButton_on, isOn)

        onSrc = typedArray.getResourceId(R.styleable.ImageStateButton_onSrc, defStyleAttr)
        offSrc = typedArray.getResourceId(R.styleable.ImageStateButton_offSrc, defStyleAttr)
        onBackground =
            typedArray.getResourceId(R.styleable.ImageStateButton_onBackground, onBackground)
        offBackground =
            typedArray.getResourceId(R.styleable.ImageStateButton_offBackground, offBackground)

        press2OnSrc =
            typedArray.getResourceId(R.styleable.ImageStateButton_press2OnSrc, defStyleAttr)
        press2OffSrc =
            typedArray.getResourceId(R.styleable.ImageStateButton_press2OffSrc, defStyleAttr)
        press2OnBackground = typedArray.getResourceId(
            R.styleable.ImageStateButton_press2OnBackground,
            press2OnBackground
        )
        press2OffBackground = typedArray.getResourceId(
            R.styleable.ImageStateButton_press2OffBackground,
            press2OffBackground
        )

        loading2OnSrc =
            typedArray.getResourceId(R.styleable.ImageStateButton_loading2OnSrc, defStyleAttr)
        loading2OffSrc =
            typedArray.getResourceId(R.styleable.ImageStateButton_loading2OffSrc, defStyleAttr)
        loading2OnBackground = typedArray.getResourceId(
            R.styleable.ImageStateButton_loading2OnBackground,
            loading2OnBackground
        )
        loading2OffBackground = typedArray.getResourceId(
            R.styleable.ImageStateButton_loading2OffBackground,
            loading2OffBackground
        )

        timeout = typedArray.getInteger(R.styleable.ImageStateButton_timeout, timeout)

        typedArray.recycle()
    }

    private fun init() {
        if (isOn) {
            renderOn()
        } else {
            renderOff()
        }
    }

    /**
     * Returns true in every case, so all gestures are consumed, including those ignored while
     * clicks are disabled during loading.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!isClickable) {
            return true
        }
        // The press look previews where a click leads: when on it shows press2Off, when off it
        // shows press2On.
        if (event != null && event.action == MotionEvent.ACTION_DOWN) {
            requestFocus()
            if (isOn) {
                renderPress2Off()
            } else {
                renderPress2On()
            }
        } else if (event != null && event.action == MotionEvent.ACTION_UP) {
            // A release outside the bounds cancels the click: with width 100 and x 120 the settled
            // look returns without performClick.
            if (event.x > width || event.x < 0 || event.y > height || event.y < 0) {
                if (isOn) {
                    renderOn()
                } else {
                    renderOff()
                }
            } else {
                performClick()
            }
        } else if (event != null && event.action == MotionEvent.ACTION_CANCEL) {
            if (isOn) {
                renderOn()
            } else {
                renderOff()
            }
        }
        return true
    }

    /**
     * Accessibility and programmatic clicks also land here, and super runs the click listener
     * after the loading look is set.
     */
    override fun performClick(): Boolean {
        if (isOn) {
            renderLoading2Off()
        } else {
            renderLoading2On()
        }
        return super.performClick()
    }

    /**
     * Reports the long click as handled without calling super, so no long-click listener runs.
     */
    override fun performLongClick(): Boolean {
        return true
    }

    /**
     * Rendering the settled state ends loading, restores clickability and cancels the timeout job.
     */
    fun switchOnOff(isOn: Boolean) {
        this.isOn = isOn
        if (isOn) {
            renderOn()
        } else {
            renderOff()
        }
    }

    private fun renderOn() {
        // Posted because the timeout coroutine calls this from a background thread, and view
        // changes must happen on the UI thread.
        post {
            isClickable = true
            if (onSrc > -1) {
                setImageDrawable(ContextCompat.getDrawable(context, onSrc))
            }
            background = ContextCompat.getDrawable(context, onBackground)
            animLoading.end()
            timeoutJob?.cancel()
        }
    }

    private fun renderOff() {
        post {
            isClickable = true
            if (offSrc > -1) {
                setImageDrawable(ContextCompat.getDrawable(context, offSrc))
            }
            background = ContextCompat.getDrawable(context, offBackground)
            animLoading.end()
            timeoutJob?.cancel()
        }
    }

    /**
     * Called directly from onTouchEvent on the UI thread, so it needs no post.
     */
    private fun renderPress2On() {
        if (press2OnSrc > -1) {
            setImageDrawable(ContextCompat.getDrawable(context, press2OnSrc))
        }
        background = ContextCompat.getDrawable(context, press2OnBackground)
    }

    private fun renderPress2Off() {
        if (press2OffSrc > -1) {
            setImageDrawable(ContextCompat.getDrawable(context, press2OffSrc))
        }
        background = ContextCompat.getDrawable(context, press2OffBackground)
    }

    private fun renderLoading2On() {
        // With clicks disabled, onTouchEvent returns early, so taps cannot restart loading until a
        // settled render re-enables them.
        isClickable = false
        if (loading2OnSrc > -1) {
            setImageDrawable(ContextCompat.getDrawable(context, loading2OnSrc))
        }
        background = ContextCompat.getDrawable(context, loading2OnBackground)

        animLoading.start()
        // If switchOnOff never arrives, this re-renders whatever isOn still holds, which is the
        // state from before the click.
        timeoutJob = GlobalScope.launch {
            // With the default timeout of 5 the wait is 5 * 1000 = 5000 ms.
            delay(timeout * 1000L)
            if (isOn) {
                renderOn()
            } else {
                renderOff()
            }
        }
    }

    private fun renderLoading2Off() {
        isClickable = false
        if (loading2OffSrc > -1) {
            setImageDrawable(ContextCompat.getDrawable(context, loading2OffSrc))
        }
        background = ContextCompat.getDrawable(context, loading2OffBackground)

        animLoading.start()
        timeoutJob = GlobalScope.launch {
            delay(timeout * 1000L)
            if (isOn) {
                renderOn()
            } else {
                renderOff()
            }
        }
    }
}

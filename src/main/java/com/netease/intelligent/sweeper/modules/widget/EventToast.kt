/*
 * A toast view that shows an icon and a message, styled by one of five types, slides and fades in,
 * and hides itself after a delay unless told to stay. show() applies the style and text, then
 * either starts or cancels an RxJava timer whose callback calls dismiss() on the main thread.
 * mAnimator holds the animation that last ran, so each new show or dismiss cancels it first. Its
 * class (AnimatorSet for entry, ObjectAnimator for exit) lets show() detect a fade-out in
 * progress. setWithAnimation(false) turns both paths into instant visibility changes.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.sweeper.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class EventToast @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Starting downward offset of the entry slide, in pixels; the view rises from here to 0.
     */
    private val SHOW_TRANSLATE = UIUtils.dip2px(20)

    private val SHOW_DURATION = 300L
    /**
     * Time the toast stays up before it hides itself. delayDismiss adds SHOW_DURATION, so the
     * timer fires 1800 ms after show().
     */
    private val DISMISS_DELAY = 1500L
    private val DISMISS_DURATION = 300L

    enum class Type {
        Normal,
        Loading,
        Warn,
        Notify,
        Success
    }

    private val mBackgroundLL: LinearLayout by bindView(R.id.ll_background)
    private val mIconIV: ImageView by bindView(R.id.iv_icon)
    private val mMessageTV: TextView by bindView(R.id.tv_message)

    private var mDelayDismissDisposable: Disposable? = null
    private var mAnimator: Animator? = null
    private var mWithAnimation: Boolean = true

    init {
        View.inflate(context, R.layout.sweeper_event_toast, this)

        // Hidden until the first show(). In the layout editor it is forced visible with Notify
        // styling so it can be previewed.
        visibility = View.GONE

        if (isInEditMode) {
            visibility = View.VISIBLE
            updateType(Type.Notify)
        }
    }

    fun setWithAnimation(withAnimation: Boolean) {
        mWithAnimation = withAnimation
    }

    /**
     * Still true during a fade-out, because dismissWithAnimation sets GONE only when the fade
     * ends. show() therefore checks the running animator separately.
     */
    fun isShowing() = visibility == View.VISIBLE

    /**
     * Each call without keepVisible restarts the countdown from zero. With keepVisible, any
     * pending timer is disposed, so the toast stays until dismiss() is called.
     */
    fun show(type: Type, message: String, keepVisible: Boolean = false) {
        updateType(type)
        mMessageTV.text = message
        if (!keepVisible) {
            delayDismiss()
        } else {
            mDelayDismissDisposable?.dispose()
        }
        // If the toast is already visible and not fading out, only the style and text change; the
        // entry animation is not replayed.
        val dismissing = mAnimator?.isRunning == true && mAnimator is ObjectAnimator
        // The entry animation is an AnimatorSet, so only the exit fade matches ObjectAnimator and
        // makes dismissing true.
        if (!isShowing() || dismissing) {
            if (mWithAnimation) {
                showWithAnimation()
            } else {
                // Cancelling a running fade fires its end listener, which sets GONE, so VISIBLE
                // must be set after this line. Alpha is reset because the cancelled fade may have
                // left the view partly transparent.
                mAnimator?.cancel()
                alpha = 1f
                visibility = View.VISIBLE
            }
        }
    }

    fun dismiss() {
        if (mWithAnimation) {
            dismissWithAnimation()
        } else {
            visibility = View.GONE
        }
    }

    /**
     * Normal and Loading share the background and text colour and differ only in their icon.
     */
    private fun updateType(type: Type) {
        when (type) {
            Type.Normal -> {
                mBackgroundLL.setBackgroundResource(R.drawable.sweeper_bg_event_toast_normal)
                mIconIV.setImageResource(R.drawable.sweeper_ic_event_toast_normal)
                mMessageTV.setTextColor(resources.getColor(R.color.txt_1))
            }
            Type.Loading -> {
                mBackgroundLL.setBackgroundResource(R.drawable.sweeper_bg_event_toast_normal)
                mIconIV.setImageResource(R.drawable.sweeper_ic_event_toast_loading)
                mMessageTV.setTextColor(resources.getColor(R.color.txt_1))
            }
            Type.Warn -> {
                mBackgroundLL.setBackgroundResource(R.drawable.sweeper_bg_event_toast_warn)
                mIconIV.setImageResource(R.drawable.sweeper_ic_event_toast_warn)
                mMessageTV.setTextColor(resources.getColor(R.color.warning_2))
            }
            Type.Notify -> {
                mBackgroundLL.setBackgroundResource(R.drawable.sweeper_bg_event_toast_notify)
                mIconIV.setImageResource(R.drawable.sweeper_ic_event_toast_notify)
                mMessageTV.setTextColor(resources.getColor(R.color.brand_blue))
            }
            Type.Success -> {
                mBackgroundLL.setBackgroundResource(R.drawable.sweeper_bg_event_toast_success)
                mIconIV.setImageResource(R.drawable.sweeper_ic_event_toast_success)
                mMessageTV.setTextColor(resources.getColor(R.color.success_2))
            }
        }
    }

    private fun delayDismiss() {
        // Disposing the previous timer means only the most recent show() schedules a dismissal.
        // The timer runs on a new thread and is observed on the main thread because dismiss()
        // touches views. Errors are logged instead of thrown.
        mDelayDismissDisposable?.dispose()
        // The delay counts from the start of the show animation
        mDelayDismissDisposable = Observable
                .timer(DISMISS_DELAY + SHOW_DURATION, TimeUnit.MILLISECONDS, Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            dismiss()
                        },
                        {
                            L.exception(it)
                        }
                )
    }

    private fun showWithAnimation() {
        // Cancelling a fade-out in progress triggers its end listener, which sets GONE.
        // onAnimationStart below then makes the view visible again.
        mAnimator?.cancel()

        AnimatorSet().run {
            // Over 300 ms, the view moves from SHOW_TRANSLATE to 0 and its alpha goes from 0 to 1.
            playTogether(
                    ObjectAnimator.ofFloat(this@EventToast, "translationY", SHOW_TRANSLATE.toFloat(), 0f),
                    ObjectAnimator.ofFloat(this@EventToast, "alpha", 0f, 1f)
            )
            duration = SHOW_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    visibility = View.VISIBLE

                    mBackgroundLL.requestFocus()
                }

                override fun onAnimationEnd(animation: Animator) {
                    mMessageTV.requestFocus()
                }
            })
            start()

            // Stored so that a later show or dismiss can cancel it, and so that show() can tell it
            // apart from the fade-out.
            mAnimator = this
        }
    }

    private fun dismissWithAnimation() {
        mAnimator?.cancel()
        // With a single value, the fade runs from the current alpha to 0, so a dismiss during
        // entry continues from partial opacity.
        ObjectAnimator.ofFloat(this, "alpha", 0f).run {
            interpolator = AccelerateInterpolator()
            duration = DISMISS_DURATION
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Also runs when the fade is cancelled, because cancel() calls onAnimationEnd.
                    visibility = View.GONE
                }
            })
            start()

            mAnimator = this
        }
    }
}

/*
 * Swaps two views with a flip around the X axis. The old view turns from 0 to 90 degrees, then its
 * end listener hides it and swings the new view from -90 to 0 with an overshoot. Each phase lasts
 * time ms, so the whole swap takes twice that.
 */
package com.netease.intelligent.host.util

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.OvershootInterpolator

object FlipUtil {

    fun flipAnimatorXViewShow(oldView: View, newView: View, time: Long) {
        val animator1: ObjectAnimator = ObjectAnimator.ofFloat(oldView, "rotationX", 0f, 90f)
        val animator2: ObjectAnimator = ObjectAnimator.ofFloat(newView, "rotationX", -90f, 0f)
        // A tension of 2 makes the new view swing past 0 before it settles back.
        animator2.interpolator = OvershootInterpolator(2f)
        animator1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                //动画开始
            }
            // Android also calls onAnimationEnd after a cancel, so cancelling the first phase
            // still hides the old view and starts the second.
            override fun onAnimationEnd(animation: Animator) {
                //执行动画2
                oldView.visibility = View.GONE
                animator2.setDuration(time).start()
                newView.visibility = View.VISIBLE
            }
            override fun onAnimationCancel(animation: Animator) {
            }
            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator1.setDuration(time).start()
    }
}

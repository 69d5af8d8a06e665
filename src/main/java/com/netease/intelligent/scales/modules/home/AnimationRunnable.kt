/*
 * Slides the fragment's sync view upward over 500 ms by animating its top padding from 0 to
 * -UIUtils.dip2px(35). It does nothing once the fragment is no longer valid.
 */
package com.netease.intelligent.scales.modules.home

import android.animation.ValueAnimator

import com.netease.intelligent.base.util.UIUtils

internal class AnimationRunnable(private val fragment: HomeBindFragment) : Runnable {
    override fun run() {
        if (!fragment.isValid) {
            return
        }
        // Any running animator is cancelled first, so two animators never write the padding at
        // once.
        if (fragment.valueAnimator != null) {
            fragment.valueAnimator?.cancel()
        }
        fragment.valueAnimator = ValueAnimator()
        fragment.valueAnimator?.setIntValues(0, -UIUtils.dip2px(35))
        fragment.valueAnimator?.setDuration(500)
        fragment.valueAnimator?.addUpdateListener {
            val value = it.animatedValue as Int
            fragment.mSyncView.setPadding(0, value, 0, 0)
        }
        fragment.valueAnimator?.start()
    }

}

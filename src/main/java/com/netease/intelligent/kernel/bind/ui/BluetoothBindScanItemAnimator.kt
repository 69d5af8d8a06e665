/*
 * Replaces RecyclerView's add animation with a slide-up and fade-in, and leaves removals, moves
 * and changes to DefaultItemAnimator. animateAdd only hides the view and queues its holder;
 * runPendingAnimations starts one animator set per queued holder and then empties the queue. Both
 * holder lists feed isRunning, so the animator reports itself finished only after every add and
 * all of the parent's own work have ended.
 */
package com.netease.intelligent.kernel.bind.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.animation.OvershootInterpolator

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.netease.intelligent.base.util.UIUtils

class BluetoothBindScanItemAnimator : DefaultItemAnimator() {
    /**
     * Rows start 200 dp below their final place.
     */
    private val ANIMATION_TRANSLATION_Y = UIUtils.dip2px(200).toFloat()
    private val ANIMATION_DURATION = 800L

    private val mPendingAddHolders = ArrayList<RecyclerView.ViewHolder>()
    private val mAddAnimations = ArrayList<RecyclerView.ViewHolder>()

    override fun isRunning(): Boolean {
        // Without the two lists, RecyclerView would treat animations as finished while adds were
        // still pending or running.
        return super.isRunning() || mPendingAddHolders.isNotEmpty() || mAddAnimations.isNotEmpty()
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        val view = holder.itemView
        // Hidden so the new row stays invisible from its first layout until its animation starts;
        // returning true asks RecyclerView to call runPendingAnimations.
        view.alpha = 0f
        mPendingAddHolders.add(holder)
        return true
    }

    override fun runPendingAnimations() {
        // The parent runs its own pending work; adds never reach its queues, because animateAdd
        // does not call super.
        super.runPendingAnimations()
        for (holder in mPendingAddHolders) {
            mAddAnimations.add(holder)
            val view = holder.itemView

            val animatorSet = AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(view, "translationY", ANIMATION_TRANSLATION_Y, 0f),
                    ObjectAnimator.ofFloat(view, "alpha", 1f)
                )
                duration = ANIMATION_DURATION
                interpolator = OvershootInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        dispatchAddStarting(holder)
                    }

                    // A cancelled row is left fully visible; Android still calls onAnimationEnd
                    // after a cancel, so the holder is still dispatched and removed.
                    override fun onAnimationCancel(animation: Animator) {
                        view.alpha = 1f
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        dispatchAddFinished(holder)
                        mAddAnimations.remove(holder)
                        // Only the last add to finish reports the whole batch as done.
                        if (!isRunning) {
                            dispatchAnimationsFinished()
                        }
                    }
                })
                start()
            }
        }

        // Cleared after the loop so that no holder is started twice.
        mPendingAddHolders.clear()
    }
}

/*
 * Holds a full-size AnimationView playing the base_progress_bar asset and ties it to visibility:
 * on each visibility change that reaches this view, the animation plays if the view is shown and
 * is cancelled otherwise.
 */
package com.netease.intelligent.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** An indeterminate loading indicator: the app's loading animation, running while visible. */
class FlyProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val animationView = AnimationView(context).also {
        it.setAnimationName("base_progress_bar")
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // isShown also checks the ancestors, so hiding a parent stops the animation too.
        if (isShown) animationView.playAnimation() else animationView.cancelAnimation()
    }

    fun playAnimation() = animationView.playAnimation()

    fun pauseAnimation() = animationView.pauseAnimation()
}

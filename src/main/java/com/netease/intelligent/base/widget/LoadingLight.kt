/*
 * Follows the same pattern as Loading, without a message. Each constructor inflates the light
 * layout into this FrameLayout and names its AnimationView, and start and stop pass straight
 * through to playAnimation and cancelAnimation.
 */
package com.netease.intelligent.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.netease.intelligent.base.R

class LoadingLight : FrameLayout {

    /**
     * The name handed to the AnimationView in init. It differs from the name Loading uses.
     */
    private val ANIMATION_NAME = "base_progress_bar"

    private lateinit var mRootView: View
    private lateinit var mAnimationView: AnimationView

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attached with this as root, so the animation view is looked up among the inflated
        // children.
        mRootView = inflater.inflate(R.layout.widget_common_loading_light, this)
        mAnimationView = mRootView.findViewById(R.id.animation)
        mAnimationView.setAnimationName(ANIMATION_NAME)
    }

    fun start() {
        mAnimationView.playAnimation()
    }

    fun stop() {
        mAnimationView.cancelAnimation()
    }
}

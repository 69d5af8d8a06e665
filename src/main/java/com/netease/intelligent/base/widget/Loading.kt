/*
 * Wraps a layout holding an AnimationView and an optional message in a FrameLayout. Every
 * constructor runs init, which inflates the layout into this view and gives the animation its
 * name. Callers then drive the animation with start and stop, and may set a message.
 */
package com.netease.intelligent.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.netease.intelligent.base.R

class Loading : FrameLayout {

    private val ANIMATION_NAME = "loading"

    private lateinit var mRootView: View
    private lateinit var mAnimationView: AnimationView
    private lateinit var mTextView: TextView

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
        // Passing this as root attaches the layout. The returned view is therefore this
        // FrameLayout, and the lookups below search its inflated children.
        mRootView = inflater.inflate(R.layout.widget_common_loading, this)
        mAnimationView = mRootView.findViewById(R.id.animation)
        mTextView = mRootView.findViewById(R.id.message)

        mAnimationView.setAnimationName(ANIMATION_NAME)
    }

    fun setMessage(text: CharSequence) {
        // Empty text hides the TextView rather than leaving a blank gap. Any non-empty text makes
        // it visible again.
        mTextView.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        mTextView.text = text
    }

    fun start() {
        // Hands playback to the AnimationView. Nothing here tracks whether it is already running.
        mAnimationView.playAnimation()
    }

    fun stop() {
        mAnimationView.cancelAnimation()
    }
}

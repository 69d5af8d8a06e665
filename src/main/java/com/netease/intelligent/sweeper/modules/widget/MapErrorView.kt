/*
 * Inflates the map error layout into this LinearLayout and forwards taps on its retry button to a
 * callback set through setMCallback. Taps do nothing until a callback is set.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.sweeper.R

class MapErrorView : LinearLayout {

    /**
     * The lookup is lazy and first happens in initViews, after the inflated layout has been added,
     * so the button can be found.
     */
    private val mRetryBtn : Button by bindView(R.id.retry_btn)

    private var mCallback: (() -> Unit) ? = null

    fun setMCallback(callback: () -> Unit) {
        mCallback = callback
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    private fun initViews(context: Context?) {
        addView(
                LayoutInflater.from(context).inflate(R.layout.sweeper_map_error_view, null),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // mCallback is read at click time, so a callback set after construction still takes
        // effect.
        mRetryBtn.setOnClickListener { mCallback?.invoke() }
    }

}

/*
 * Makes a LinearLayout that, when constructed, inflates sweeper_ota_updating_layout and adds it as
 * a child filling both directions, with no further state or behaviour.
 */
package com.netease.intelligent.sweeper.modules.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.netease.intelligent.sweeper.R

class OTAUpdatingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        initView(context)
    }


    /**
     * 初始化视图
     */
    private fun initView(context: Context) {
        addView(LayoutInflater.from(context).inflate(R.layout.sweeper_ota_updating_layout, null), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }


}

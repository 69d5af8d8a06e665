/*
 * A SwipeRefreshLayout whose spinner uses the brand blue colour. setRefreshEnable switches the
 * pull gesture on or off by toggling isEnabled.
 */
package com.netease.intelligent.base.widget.refreshlayout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.netease.intelligent.base.R

/** Pull-to-refresh in the app's colour, which can be switched off. */
class CustomRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    init {
        setColorSchemeResources(R.color.brand_blue)
    }

    fun setRefreshEnable(enable: Boolean) {
        isEnabled = enable
    }
}

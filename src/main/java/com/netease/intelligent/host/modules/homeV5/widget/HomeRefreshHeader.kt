/*
 * Supplies a pull-to-refresh header for the SmartRefreshLayout library that shows one centered
 * image whose drawable animates while a refresh runs. The layout drives it through the
 * RefreshHeader callbacks: onStartAnimator starts the drawable's animation and onFinish stops it,
 * while the drag, move, release and state callbacks do nothing. The header view is this
 * LinearLayout itself. The drawable field is the only state shared between construction and those
 * callbacks.
 */
package com.netease.intelligent.host.modules.homeV5.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.dp
import com.netease.intelligent.base.widget.refreshlayout.CustomRefreshDrawableDark
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

class HomeRefreshHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : LinearLayout(context, attrs, defStyleAttr), RefreshHeader {

    /**
     * Kept as a field so the refresh callbacks start and stop the same drawable that the image
     * shows.
     */
    private val refreshDrawable = CustomRefreshDrawableDark()

    init {
        gravity = Gravity.CENTER

        val refreshIv = ImageView(context)
        refreshIv.apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setImageDrawable(refreshDrawable)
            // Leave room for the status bar above the spinner
            setPadding(0, UIUtils.getStatusBarHeight() + 30.dp, 0, 10.dp)
        }
        addView(refreshIv)
    }

    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Tells the layout to translate this header along with the content as it is pulled.
        return SpinnerStyle.Translate
    }

    override fun setPrimaryColors(vararg colors: Int) = Unit

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) = Unit

    /**
     * With horizontal drag reported as unsupported, onHorizontalDrag has nothing to react to.
     */
    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) = Unit

    override fun onMoving(
        isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int
    ) = Unit

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) = Unit

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        refreshDrawable.startAnimator()
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        refreshDrawable.stopAnimator()
        // The returned value is the delay in milliseconds before the layout closes the header, so
        // 0 closes it at once once the animation stops.
        return 0
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState
    ) = Unit
}

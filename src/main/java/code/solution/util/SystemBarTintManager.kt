package code.solution.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

/**
 * Colours the status bar area by a view laid over it in the window's decor view, for windows that
 * draw behind a translucent status bar.
 */
class SystemBarTintManager(activity: Activity) {

    private val tintView = View(activity)

    init {
        val decor = activity.window.decorView as ViewGroup
        val height = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            .let { if (it > 0) activity.resources.getDimensionPixelSize(it) else 0 }
        tintView.visibility = View.GONE
        decor.addView(tintView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height))
    }

    private val window = activity.window

    /** Shown only while the window draws behind a translucent status bar; over any other it would cover the content's top. */
    fun setStatusBarTintColor(color: Int) {
        tintView.setBackgroundColor(color)
        val translucent = window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS != 0
        tintView.visibility = if (translucent) View.VISIBLE else View.GONE
    }
}

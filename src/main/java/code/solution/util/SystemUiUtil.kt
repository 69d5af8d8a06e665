package code.solution.util

import android.app.Activity
import android.view.ViewGroup
import android.view.WindowManager

object SystemUiUtil {

    /** Lets the content view leave room for the system bars. */
    @JvmStatic
    fun setFitsSystemWindows(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) ?: return
        content.fitsSystemWindows = true
    }

    /** Colours the status bar: the window's own status bar colour, and the tint view when one is given. */
    @JvmStatic
    fun initSystemBar(activity: Activity, color: Int, tintManager: SystemBarTintManager?) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        tintManager?.setStatusBarTintColor(color)
    }
}

package code.solution.widget.bottomnavigation

import android.content.res.Resources

/** dp to px with the display density, rounded to the nearest pixel. */
internal fun getDp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

package code.solution.widget.dialog.utils

import android.content.res.Resources

/** dp to px with the display density, rounded to the nearest pixel: 6 dp at density 2.0 is 12 px. */
fun getDp(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

@get:JvmName("dpToPx")
val Int.dp: Int get() = getDp(this)

/*
 * Highlight-guide step for room splitting. It shows the guide animation view and plays the split
 * animation in an endless loop. It then binds the tv_see button so that a click advances the
 * highlight and hides the animation.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import android.animation.ValueAnimator.INFINITE
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import com.netease.intelligent.base.widget.highlight.HighLight
import com.netease.intelligent.sweeper.R

class ShowSplitGuideAction(private val activity: MapEditActivity) : (View?, HighLight) -> Unit? {
    override fun invoke(view: View?, highLight: HighLight): Unit? {
        activity.mGuideAV.visibility = VISIBLE
        activity.mGuideAV.run {
            setAnimationName("sweeper_map_edit_guide_split")
            repeatCount = INFINITE
            playAnimation()
        }
        // Yields null when the view or the button is missing, and then no listener is set.
        return view?.findViewById<View>(R.id.tv_see)?.setOnClickListener {
            highLight.next()
            activity.mGuideAV.visibility = INVISIBLE
        }
    }
}

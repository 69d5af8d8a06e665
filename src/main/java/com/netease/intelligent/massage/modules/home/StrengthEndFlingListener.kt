/*
 * Reacts to the end of a fling on the strength wheel. When the selected position has changed, it
 * applies the new strength to a running control state, asking for confirmation first when the
 * value reaches the worker's threshold, and then updates the cover image.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.base.util.L
import com.netease.intelligent.massage.model.ControlState
import com.netease.intelligent.massage.widget.wheelview.TosGallery

internal class StrengthEndFlingListener(
    private val activity: HomeActivity
) : TosGallery.OnEndFlingListener {

    override fun onEndFling(g: TosGallery) {
        val position = g.selectedItemPosition
        // Skip when the wheel stopped on the same position as before; null means no position has
        // been recorded yet.
        if (activity.mLastSelectStrength == null || position != activity.mLastSelectStrength) {
            val strength = g.selectedItem as Int
            L.debug(activity.TAG, "strength select:$strength")
            val cs = activity.mControlState
            // At or above the threshold the change waits for the dialog: the first lambda applies
            // it, the trailing one puts the wheel back on the earlier strength.
            if (strength >= activity.mWorker.getStrengthThresholdConfig()) {
                activity.showHighStrengthConfirm(
                    {
                        if (cs != null && cs.state == ControlState.State.Running) {
                            cs.strength = strength
                            activity.setControlState(cs)
                        }
                        activity.mLastSelectStrength = g.selectedItemPosition
                    }
                ) {
                    val s = cs?.strength ?: activity.mWorker.getDefaultStrengthConfig()
                    // Strengths count from 1 while wheel positions count from 0, so strength 3
                    // selects position 2.
                    if (s > 0) {
                        activity.mStrengthWV.setSelection(s - 1)
                        activity.mStrengthCoverIV.setImageResource(activity.mWorker.getStrengthCoverImage(s))
                        activity.mLastSelectStrength = g.selectedItemPosition
                    }
                }
            } else {
                if (cs != null && cs.state == ControlState.State.Running) {
                    cs.strength = strength
                    activity.setControlState(cs)
                }
                activity.mLastSelectStrength = g.selectedItemPosition
            }
            activity.mStrengthCoverIV.setImageResource(activity.mWorker.getStrengthCoverImage(g.selectedItemPosition + 1))
        }
    }
}

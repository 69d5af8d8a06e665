/*
 * Plain guide step that only binds the tv_see button to advance the highlight, and returns null if
 * the button is absent.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import android.view.View
import com.netease.intelligent.base.widget.highlight.HighLight
import com.netease.intelligent.sweeper.R

object ShowSplitGuideDefaultAction : (View?, HighLight) -> Unit? {
    override fun invoke(view: View?, highLight: HighLight): Unit? {
        return view?.findViewById<View>(R.id.tv_see)?.setOnClickListener {
            highLight.next()
        }
    }
}

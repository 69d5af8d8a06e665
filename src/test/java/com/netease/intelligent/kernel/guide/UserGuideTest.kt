/*
 * Checks UserGuide on a real activity window: two steps keyed "guide_first" and "guide_second",
 * anchored to plain views, show one at a time, and each HighLight.next moves on. After the last
 * step the overlay leaves the decor view. Each key is stored in SharedPrefsManager as seen, so
 * showing a seen step again displays nothing. The listener records every tip shown and the
 * HighLight that advances it.
 */
package com.netease.intelligent.kernel.guide

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import code.solution.base.CustomContext
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.widget.highlight.HighLight
import com.netease.intelligent.base.widget.highlight.position.OnLeftBottomPosCallback
import com.netease.intelligent.base.widget.highlight.position.OnRightBottomPosCallback
import com.netease.intelligent.base.widget.highlight.shape.RectLightShape
import com.netease.intelligent.kernel.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class UserGuideTest {

    @Test
    fun stepsShowInTurnAndOnlyOnce() {
        // The activity only hosts the guide; its content is replaced below.
        val activity = Robolectric.buildActivity(com.netease.intelligent.kernel.login.MailLoginActivity::class.java).setup().get()
        val first = View(activity)
        val second = View(activity)
        // The anchors get a fixed 100-pixel size inside a fresh layout.
        activity.setContentView(LinearLayout(activity).apply { addView(first, 100, 100); addView(second, 100, 100) })
        val decor = activity.window.decorView as ViewGroup
        // The decor's child count before the guide, to detect the overlay the guide adds.
        val children = decor.childCount
        val shown = ArrayList<View>()
        var light: HighLight? = null
        val listener = { tip: View, h: HighLight -> shown.add(tip); light = h }
        val tip = R.layout.kernel_auto_complete_dropdown_item

        val guide = UserGuide()
        guide.put(0, "guide_first", first, listener, tip, OnRightBottomPosCallback(), RectLightShape())
        guide.put(1, "guide_second", second, listener, tip, OnLeftBottomPosCallback(), RectLightShape())
        guide.show(activity)
        assertTrue(guide.isShowing)
        // One view is added to the decor for the whole guide, not one per step.
        assertEquals(children + 1, decor.childCount)
        assertEquals(1, shown.size)
        // next on the first step's HighLight shows the second step, and the listener fires again.
        light!!.next()
        assertEquals(2, shown.size)
        light!!.next()
        // The second next ends the guide: it no longer shows and the decor is back to its old
        // count.
        assertFalse(guide.isShowing)
        assertEquals(children, decor.childCount)

        // Seen steps are remembered and not shown again.
        val prefs = SharedPrefsManager.getInstance(RuntimeEnvironment.getApplication() as CustomContext)
        // getBooleanFiled is the method's name as the API spells it.
        assertTrue(prefs.getBooleanFiled("guide_first") && prefs.getBooleanFiled("guide_second"))
        // Step 0 again, already seen: show displays nothing and shown stays at 2.
        guide.put(0, "guide_first", first, listener, tip, OnRightBottomPosCallback(), RectLightShape())
        guide.show(activity)
        assertFalse(guide.isShowing)
        assertEquals(2, shown.size)
    }
}

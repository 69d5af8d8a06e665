/*
 * Wires three FlyTabViews into a FlyBottomNavigation placed under a ViewPager2 and checks that
 * selection flows both ways. A page change recolors the tabs with the selectedColor and
 * normalColor attributes, and a tap on a tab moves the pager and notifies the listener. It also
 * checks a tab's dot, which stays hidden until showDot(true).
 */
package code.solution.widget.bottomnavigation

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.netease.intelligent.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

@RunWith(AppTestRunner::class)
class FlyBottomNavigationTest {

    @Test
    fun tabsFollowThePagerAndShowADot() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // All three tabs share these colors; the test reads them back as the text color of each
        // tab's R.id.tv.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.normalColor, "#FF888888")
            .addAttribute(R.attr.selectedColor, "#FFE53935")
            .build()
        val tabs = List(3) { FlyTabView(activity, attrs) }
        val navigation = FlyBottomNavigation(activity, null).apply { tabs.forEach { addView(it) } }
        val pager = ViewPager2(activity).apply {
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(View(parent.context).apply {
                        // ViewPager2 requires each page to fill it, so the page views are
                        // match_parent.
                        layoutParams = ViewGroup.LayoutParams(-1, -1)
                    }) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun getItemCount() = 3
            }
        }
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // A height of 0 with weight 1 lets the pager take whatever space the navigation
            // leaves.
            addView(pager, LinearLayout.LayoutParams(-1, 0, 1f))
            addView(navigation)
        })
        val selected = mutableListOf<Int>()
        navigation.setTabSelectListener { selected.add(it) }
        // The listener is set before setup, yet the list expected at the end holds no 0: the first
        // tab's selection here is not reported.
        navigation.setupWithViewPager(pager)
        fun color(i: Int) = tabs[i].findViewById<TextView>(R.id.tv).currentTextColor

        assertEquals(Color.parseColor("#FFE53935"), color(0))
        pager.currentItem = 2
        // The page change reaches the tabs only after the main looper runs.
        ShadowLooper.idleMainLooper()
        assertEquals(Color.parseColor("#FFE53935"), color(2))
        assertEquals(Color.parseColor("#FF888888"), color(0))

        // The tab click moves the pager at once, without idling the looper.
        tabs[1].performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(2, 1), selected)

        val dot = tabs[1].findViewById<View>(R.id.dot)
        assertEquals(View.GONE, dot.visibility)
        tabs[1].showDot(true)
        assertEquals(View.VISIBLE, dot.visibility)
    }
}

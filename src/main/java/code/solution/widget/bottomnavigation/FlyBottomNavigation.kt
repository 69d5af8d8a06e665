/*
 * A horizontal container that finds its FlyTabView children when attached, gives each an equal
 * share of the screen width and keeps one of them in the selected look. Tab clicks and page
 * changes on a linked ViewPager2 both go through updateState, which restyles every tab, records
 * the index, moves the pager without animation and notifies the listener. The starting index comes
 * from the selected attribute and is applied on attach, so a pager or listener set after
 * attachment misses that first selection.
 */
package code.solution.widget.bottomnavigation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2

class FlyBottomNavigation : LinearLayout {

    private var tabSelected: ((Int) -> Unit)? = null
    /**
     * Index into mTabViews of the selected tab, first read from XML and then kept in step by
     * updateState.
     */
    private var curIdx = 0
    private var viewPager: ViewPager2? = null

    private val mTabViews = mutableListOf<FlyTabView>()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        clipChildren = false
        initAttr(attrs, defStyleAttr)
    }

    private fun initAttr(attrs: AttributeSet?, defStyleAttr: Int) {
        val obtain = context.obtainStyledAttributes(
            attrs,
            R.styleable.FlyBottomNavigation,
            defStyleAttr,
            0
        )
        curIdx = obtain.getInt(R.styleable.FlyBottomNavigation_selected, 0)
        obtain.recycle()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Emptied so that the next attach rebuilds the list without adding the same tabs twice.
        mTabViews.clear()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        children.forEach {
            if (it is FlyTabView) {
                mTabViews.add(it)
                it.setOnChildClickListener { view ->
                    updateState(view)
                }
            }
        }
        mTabViews.forEach {
            // Example: a 1080 px wide screen with 4 tabs gives 270 px each; the height of -1 is
            // MATCH_PARENT.
            val w = resources.displayMetrics.widthPixels / mTabViews.size
            it.layoutParams = LayoutParams(
                w, -1
            )
        }
        // Forced because curIdx already equals this tab's index, so the unforced check would skip
        // styling; needs curIdx below the number of tab children.
        updateState(mTabViews[curIdx], true)
    }

    private fun updateState(view: View, force: Boolean = false) {
        val idx = mTabViews.indexOf(view)
        // Also stops the pager's echo of a tab click from restyling and notifying a second time.
        if (!force && idx == curIdx) {
            return
        }
        mTabViews.forEach {
            if (view == it) {
                it.updateState(true)
            } else {
                it.updateState(false)
            }
        }
        // Set before the pager moves: its page callback comes back here and must find this tab selected.
        curIdx = idx
        viewPager?.setCurrentItem(idx, false)
        tabSelected?.invoke(idx)
    }

    fun setTabSelectListener(block: (Int) -> Unit) {
        tabSelected = block
    }

    fun setupWithViewPager(viewPager: ViewPager2) {
        this.viewPager = viewPager
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Page positions index the tab list directly, so page order has to match tab
                // order.
                updateState(mTabViews[position])
            }
        })
    }
}

/*
 * Shows a swipeable set of body-measurement trend pages for the current scale user, opening on the
 * page named by an intent extra. onCreate reads that extra and calls getData, which loads the user
 * and their measurement records off the main thread, sorts them by creation time and passes them
 * to updateView on the main thread. updateView creates the pager adapter once and refreshes it
 * afterwards. The adapter gives every page the same record list and user, so refilling that list
 * in place is how new data reaches the pages.
 */
package com.netease.intelligent.scales.modules.measure

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.kernel.presenter.EquipDataPresenter
import com.netease.intelligent.kernel.store.database.Order
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.config.ScalesConfig
import com.netease.intelligent.scales.modules.measure.fragments.BaseTrendFragment
import com.netease.intelligent.scales.modules.measure.fragments.BmiTrendFragment
import com.netease.intelligent.scales.modules.measure.fragments.BmrKcalTrendFragment
import com.netease.intelligent.scales.modules.measure.fragments.BoneWeightTrendFragment
import com.netease.intelligent.scales.modules.measure.fragments.FatLevelTrendFragment
import com.netease.intelligent.scales.modules.measure.fragments.FatRadioTrendFragment
import com.netease.intelligent.scales.modules.measure.fragments.FatWeightTrendFragment
import com.netease.intelligent.scales.modules.measure.fragments.MuscleTrendFragment
import com.netease.intelligent.scales.modules.measure.fragments.WaterRatioTrendFragment
import com.netease.intelligent.scales.modules.measure.fragments.WeightTrendFragment
import com.netease.intelligent.scales.modules.measure.views.ScalesCustomTabs
import com.netease.intelligent.scales.modules.measure.views.ScalesCustomViewPager
import com.netease.intelligent.scales.util.ScalesManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ScalesMeasureTrendActivity : BaseActivity() {
    private var equipUser: EquipUser? = null
    private var tagIndexName:String? = null
    /**
     * Only ever cleared and refilled, never replaced, because the adapter and every trend fragment
     * hold references to this same list object.
     */
    private val equipDataList: MutableList<EquipData> = ArrayList()
    private val scalesTab: ScalesCustomTabs by bindView(R.id.scales_tabs)
    private val scalesViewPager: ScalesCustomViewPager by bindView(R.id.scales_view_pager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scales_activity_trend_measure)
        tagIndexName = intent.getStringExtra(SCALES_TAG_INDEX)
        init()
        getData()
    }

    private fun getData() {
        // equipUser is set before the filters, so it is kept even for a user without a profile
        // target; such a user is dropped, switchIfEmpty then runs updateEmptyView instead of a
        // source, and subscribe receives nothing.
        val observable: Observable<List<EquipData>> = ScalesManager.getCurrentUser()
                .observeOn(Schedulers.io())
                .doOnNext { equipUser = it }
                .filter { it.userProfileRelation != null }
                .filter { it.userProfileRelation?.getTarget() != null }
                .flatMap { EquipDataPresenter.get(ScalesConfig.productId).getEquipData(it.id, Order.ASC) }
                .observeOn(AndroidSchedulers.mainThread())
                .switchIfEmpty { updateEmptyView() }
                .map { it.sortedBy { item -> item.createTime }}

        // Runs on the main thread because of the second observeOn, so the shared list and the
        // views are touched only there; errors are only logged.
        observable.subscribe({
            equipDataList.clear()
            equipDataList.addAll(it)
            updateView()
        },  {
            L.exception(it)
        })
    }

    private fun updateView() {
        // The adapter is null only before the first result arrives, so later results reuse the
        // same adapter and fragment instances.
        val firstBind = scalesViewPager.adapter == null
        if (firstBind) {
            scalesViewPager.adapter = CustomAdapter(equipDataList, equipUser,
                    supportFragmentManager)
        }

        val adapter = scalesViewPager.adapter as CustomAdapter
        if (firstBind) {
            // The page is chosen from the extra only on the first bind, so later refreshes keep
            // whatever page the user has moved to.
            scalesViewPager.currentItem = adapter.getIndex(tagIndexName)
        }

        scalesTab.setSelectedPosition(scalesViewPager.currentItem)
        scalesTab.setViewPager(scalesViewPager)

        // Needed after the shared list was refilled, so the pager treats its pages as changed.
        scalesViewPager.adapter?.notifyDataSetChanged()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Swiping is turned on only when the touch's raw Y is at or below the tabs' y and the
        // touch's window Y is within 50dp; for example, if 50dp converts to 150px, a touch at
        // window Y 200 turns swiping off.
        scalesViewPager.enableScroll = ( ev.rawY >= scalesTab.y && ev.y <= UIUtils.dip2px(50))
        L.error("MotionEvent====>>>"+scalesViewPager.enableScroll)
        return super.dispatchTouchEvent(ev)
    }

    private fun init() {

    }

    private fun updateEmptyView() {

    }

    companion object {
        /**
         * Simple class names used as the extra value; getIndex matches them against each page
         * fragment's simple class name.
         */
        val WEIGHT = WeightTrendFragment::class.simpleName
        val BMI_TREND = BmiTrendFragment::class.simpleName
        val FAT_RADIO = FatRadioTrendFragment::class.simpleName
        val FAT_WEIGHT = FatWeightTrendFragment::class.simpleName
        val MUSCLE = MuscleTrendFragment::class.simpleName
        val WATER_RATIO = WaterRatioTrendFragment::class.simpleName
        val BONE_WEIGHT_TREND = BoneWeightTrendFragment::class.simpleName
        val FAT_LEVEL = FatLevelTrendFragment::class.simpleName
        val BMR_TREND_TREND = BmrKcalTrendFragment::class.simpleName
        const val SCALES_TAG_INDEX = "SCALES_TAG_INDEX"
        /**
         * indexName may be null, which opens the first page.
         */
        fun buildIntent(context: Context, indexName: String?): Intent {
            val intent = Intent(context, ScalesMeasureTrendActivity::class.java)
            intent.putExtra(SCALES_TAG_INDEX, indexName)
            return intent
        }
    }

    private class CustomAdapter(val equipDataList: MutableList<EquipData>, val equipUser: EquipUser?, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * List order fixes the page positions and tab order, with the weight page at position 0
         * and the BMR page at position 8.
         */
        val fragmentList: List<BaseTrendFragment> = listOf(WeightTrendFragment(),
                              BmiTrendFragment(),
                              FatRadioTrendFragment(),
                              FatWeightTrendFragment(),
                              MuscleTrendFragment(),
                              WaterRatioTrendFragment(),
                              BoneWeightTrendFragment(),
                              FatLevelTrendFragment(),
                              BmrKcalTrendFragment())

        /**
         * Returns the position whose fragment class name equals name, for example BMI_TREND gives
         * 1; a null or unmatched name gives 0.
         */
        fun getIndex(name: String?): Int {
            for (item in fragmentList) {
                if (item.javaClass.simpleName == name) {
                    return fragmentList.indexOf(item)
                }
            }

            return 0
        }

        /**
         * The fragment manager calls this only for a position it holds no fragment for, and it
         * returns the instance already built for that position.
         */
        override fun getItem(position: Int): Fragment {
            return fragmentList[position].apply {
                // Reassigned on every call.
                this.equipDataList = this@CustomAdapter.equipDataList
                this.equipUser = this@CustomAdapter.equipUser
            }
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A page restored by the fragment manager skips getItem, so it receives the shared
            // list and current user here, and its view, already drawn without them, is redrawn.
            val fragment = super.instantiateItem(container, position)
            if (fragment is BaseTrendFragment) {
                fragment.equipDataList = this@CustomAdapter.equipDataList
                fragment.equipUser = this@CustomAdapter.equipUser
                if (fragment.view != null) fragment.updateView(fragment.equipDataList, fragment.equipUser)
            }
            return fragment
        }

        /**
         * Each tab title comes from its page fragment.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return fragmentList[position].getFragmentTitle()
        }
    }
}

/*
 * Shows a two-page scene screen: a ViewPager2 with manual and automatic pages tied to a tab bar,
 * under a family header row. onViewCreated first builds the pager, the tab styling and the tab
 * titles, then starts observing family data. Each time the current family changes, and again on
 * every resume, the activity-scoped view model fetches scene data for that family's id. Selecting
 * a page shows a guide popup for its tab, which a shared-preference flag limits to one showing.
 */
package com.netease.intelligent.host.modules.homeV5.ui.scene

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import code.solution.base.CustomContext

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.clickWithDebounce
import com.netease.intelligent.base.util.dp
import com.netease.intelligent.host.R
import com.netease.intelligent.host.databinding.HostFragmentAiBinding
import com.netease.intelligent.host.modules.homeV5.HomeActivityV5
import com.netease.intelligent.host.modules.homeV5.widget.GuidePopup
import com.netease.intelligent.host.modules.homeV5.widget.GuideType
import com.netease.intelligent.host.modules.homeV5.widget.HomePopup
import com.netease.intelligent.hybrid.flutter.FlutterEntry
import com.netease.intelligent.kernel.store.family.FamilyManager

import org.jetbrains.anko.textColor

class FragmentAI : BaseFragment() {
    private lateinit var binding: HostFragmentAiBinding
    /**
     * Scoped to the host activity, so the same instance outlives this fragment's view and is
     * shared with any fragment that requests it by activity scope.
     */
    private val viewModel by activityViewModels<AiViewModel>()
    /**
     * A new instance is returned each time the adapter asks for a page, so page 0 is always
     * a manual fragment.
     */
    private val manualFragment get() = FragmentManual()
    /**
     * Also a getter, so each call builds a fresh automatic page.
     */
    private val autoFragment get() = FragmentAuto()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every other method reads binding, so they may only run after this assignment.
        binding = HostFragmentAiBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObserve()
    }

    private fun initView() {
        //初始化首页family布局
        (binding.llFamily.layoutParams as ViewGroup.MarginLayoutParams)
            .setMargins(
                0,
                (UIUtils.calculateStatusBar() + 10.dp), 0, 0
            )
        binding.llFamily.clickWithDebounce { homeClick() }


        val adapter = AIPagerAdapter()
        binding.vpAi.adapter = adapter
        binding.vpAi.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    showManualGuide()
                } else if (position == 1) {
                    showAutoGuide()
                }
            }
        })

        //自定义tab标题样式
        binding.tabAi.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A new bold 18sp label is built on each selection, and its text is copied from
                // tab.text, which the mediator below sets.
                val textView = TextView(context)
                textView.textSize = 18f
                textView.textColor =
                    ContextCompat.getColor(textView.context,R.color.black_900T_022047)
                textView.typeface = Typeface.DEFAULT_BOLD
                textView.gravity = Gravity.CENTER
                textView.text = tab?.text
                tab?.customView = textView
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Dropping the custom view returns the tab to its default look.
                tab?.customView = null
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
        // The mediator creates one tab per adapter item, so these titles must cover every position
        // that getItemCount allows.
        TabLayoutMediator(binding.tabAi, binding.vpAi, { tab, position ->
            val textStr = when (position) {
                0 -> "一键执行"
                1 -> "自动执行"
                else -> throw IndexOutOfBoundsException("there are only two fragment")
            }
            tab.text = textStr
        })
            .attach()
    }

    private fun homeClick() {
        // With several families, a picker popup drops down from ivHome, shifted 6dp left and 34dp
        // up; otherwise the family management screen opens.
        if (FamilyManager.moreThanOne()) {
            activity?.let {
                val popup = HomePopup(it)
                popup.showAsDropDown(binding.ivHome, (-6).dp, (-34).dp)
            }
        } else {
            activity?.startActivity(FlutterEntry.buildFamilyManagementIntent())
        }
    }

    private fun showManualGuide() {
        // The flag is set only after a popup is requested, and an early return on a missing tab
        // view leaves it unset, so the guide is tried again on the next selection.
        if (!SharedPrefsManager.getInstance(activity as CustomContext?)
                .getBooleanFiled("HAS_SHOW_GUIDE_MANUAL_SCENE")
        ) {
            val tabView = binding.tabAi.getTabAt(0)?.view ?: return
            activity?.let {
                GuidePopup(
                    it,
                    GuideType.ManualScene
                ).showAsDropDown(tabView, 85.dp, 0)
            }
            SharedPrefsManager.getInstance(activity as CustomContext?)
                .setBoolean("HAS_SHOW_GUIDE_MANUAL_SCENE", true)
        }
    }

    private fun showAutoGuide() {
        if (!SharedPrefsManager.getInstance(activity as CustomContext?)
                .getBooleanFiled("HAS_SHOW_GUIDE_AUTO_SCENE")
        ) {
            val tabView = binding.tabAi.getTabAt(1)?.view ?: return
            activity?.let {
                GuidePopup(
                    it,
                    GuideType.AutoScene
                ).showAsDropDown(tabView, (-85).dp, 0)
            }
            SharedPrefsManager.getInstance(activity as CustomContext?)
                .setBoolean("HAS_SHOW_GUIDE_AUTO_SCENE", true)
        }
    }

    private fun initObserve() {
        FamilyManager.familyInfo.observe(viewLifecycleOwner, Observer {
            // Null values are ignored, so the header keeps its previous state.
            it ?: return@Observer

            binding.tvHome.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                if (it.familyList.size > 1) {
                    R.drawable.host_ic_triangle
                } else {
                    0
                },
                0
            )
        })

        FamilyManager.currentFamily.observe(viewLifecycleOwner, Observer {
            it ?: return@Observer
            binding.tvHome.text = it.name
            // Each change of current family triggers a new fetch for that family's id.
            viewModel.fetchSceneHomepage(it.id)
        })
    }

    override fun onFirstVisible() {

    }

    override fun onVisibleFromCache() {

    }

    override fun onResume() {
        super.onResume()
        // This fetch runs even when the family is unchanged, so returning to this screen reloads
        // scene data.
        FamilyManager.currentFamily.value?.let {
            viewModel.fetchSceneHomepage(it.id)
        }
        if (activity is HomeActivityV5) {
            (activity as HomeActivityV5).updateFamily()
        }
    }

    override fun onHidden() {

    }

    inner class AIPagerAdapter : FragmentStateAdapter(this) {
        /**
         * A fixed two pages; createFragment and the tab title mapping throw for any other
         * position.
         */
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> manualFragment
            1 -> autoFragment
            else -> throw IndexOutOfBoundsException("there are only two fragment")
        }

    }
}

/*
 * Hosts the two-page shared-device screen: onCreate reads the starting page from the "index"
 * extra, then initView attaches a CustomAdapter to the ViewPager, links the tab bar to it and
 * selects that page on both. CustomAdapter holds one instance of each page fragment and supplies
 * their titles to the tabs.
 */
package com.netease.intelligent.host.modules.shareequip.home

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.AppBar
import com.netease.intelligent.host.R
import com.netease.intelligent.host.modules.shareequip.BaseCloseActivity
import com.netease.intelligent.host.modules.shareequip.home.base.BaseShareEquipFragment
import com.netease.intelligent.host.modules.shareequip.home.fragments.ShareEquipFragment
import com.netease.intelligent.host.modules.shareequip.home.fragments.ShareEquipRequestFragment
import com.netease.intelligent.host.modules.shareequip.home.views.ShareEquipTabs

class ShareEquipActivity : BaseActivity() {

    private val tabBar by bindView<ShareEquipTabs>(R.id.host_shareequip_tab)
    private val appBar by bindView<AppBar>(R.id.app_bar)
    private val viewPager by bindView<ViewPager>(R.id.host_view_pager)

    /**
     * Nullable but never null after onCreate, because getIntExtra falls back to 0, so the !! uses
     * in initView do not throw.
     */
    private var index: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_activity_shareequip)
        // Marks entry through this screen; ShareEquipEntry.showInviteUser sets the same flag to
        // false.
        BaseCloseActivity.setFromHome(true)

        index = intent.getIntExtra("index",0)

        initView()
    }

    /**
     * Opens the help dialog; the View argument is not read.
     */
    fun question(view: View) {
        FlyDialog.build(this)
                .setTitle(R.string.host_shareequip_help_title)
                .setMessage(R.string.host_shareequip_help_content)
                .setPositiveButton(R.string.i_see)
                .show()
    }

    private fun initView() {
        // An adapter is only set when none is attached, so a second call to initView keeps the
        // existing pages.
        if (viewPager.adapter == null) {
            viewPager.adapter = CustomAdapter(supportFragmentManager)
        }

        appBar.setDivideVisible(false)
        tabBar.setViewPager(viewPager)
        // Tab bar and pager are both set to index: 0 opens ShareEquipFragment, 1 opens
        // ShareEquipRequestFragment.
        tabBar.setSelectedPosition(index!!)
        viewPager.currentItem = index!!
        viewPager.adapter?.notifyDataSetChanged()

    }

    private class CustomAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        val fragmentList = listOf<BaseShareEquipFragment>(
                ShareEquipFragment(),// 分享设备
                ShareEquipRequestFragment()// 请求的分享
        )

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return fragmentList[position].getFragmentTitle()
        }

    }

}

/*
 * Click listener bound to one pager page that selects the user at its fixed position in the
 * fragment.
 */
package com.netease.intelligent.scales.modules.home

import android.view.View

class UserPagerSelectListener(
    private val adapter: HomeBindFragment.UserPagerAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.fragment.selectUser(position)
    }

}

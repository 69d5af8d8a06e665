/*
 * Click listener for the pager's add item that calls addUser on the adapter's fragment.
 */
package com.netease.intelligent.scales.modules.home

import android.view.View

class UserPagerAddListener(
    private val adapter: HomeBindFragment.UserPagerAdapter
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.fragment.addUser()
    }

}

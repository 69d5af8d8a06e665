/*
 * A page of the user-add flow that only toggles the welcome view, making it VISIBLE when shown and
 * GONE when hidden.
 */
package com.netease.intelligent.scales.modules.user

import android.view.View
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.scales.R

class Welcome(var activity: BaseActivity) : IPage {

    override fun show(userProfile: UserProfile) {
        activity.findViewById<View>(R.id.user_add_welcome).visibility = View.VISIBLE
    }

    override fun hide() {
        activity.findViewById<View>(R.id.user_add_welcome).visibility = View.GONE
    }

    /**
     * Returns true unconditionally, without reading any view state.
     */
    override fun done(): Boolean {
        return true
    }

}

/*
 * Handles clicks on the measure button by checking the fragment's users before measuring starts.
 * If there are no users or no current user, it opens the add-user screen for the focused
 * equipment. If the current user's profile is incomplete, it opens the profile completion screen.
 * Otherwise it calls toMeasure on the fragment.
 */
package com.netease.intelligent.scales.modules.home

import android.view.View
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.user.UserEntry
import com.netease.intelligent.scales.util.ScalesManager

class MeasureClickListener(
    private val fragment: HomeBindFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (fragment.mUserList.isEmpty() || fragment.getCurrentUser() == null) {
            ScalesManager.getFocusEquip().subscribe(
                {
                    UserEntry.showUserAdd(it.id)
                    // This marks the fragment as waiting for a new user's measurement.
                    fragment.mIsWaitNewUserMeasure = true
                },
                {
                    // If looking up the focused equipment fails, the stack trace is printed and
                    // nothing else happens.
                    it.printStackTrace()
                }
            )
            return
        }
        val currentUser = fragment.getCurrentUser()
        // A current user without a linked profile is treated as a data error, so only a toast is
        // shown.
        if (currentUser?.userProfileRelation == null || currentUser.userProfileRelation.target == null) {
            UIUtils.showToast(fragment.getString(R.string.data_error))
            return
        }
        // The earlier checks guarantee the profile exists here, so this branch is taken only when
        // infoComplete() returns false.
        if (currentUser == null || currentUser.userProfileRelation == null ||
            currentUser.userProfileRelation.target == null ||
            !currentUser.userProfileRelation.target.infoComplete()) {
            fragment.mIsWaitNewUserMeasure = true
            UserEntry.showUserComplete(currentUser?.userProfileRelation!!.target)
            return
        }
        fragment.toMeasure()
    }

}

/*
 * Launch points for the user screens. Each method builds an intent and starts it through
 * BaseEntry's startActivity.
 */
package com.netease.intelligent.host.modules.user

import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.components.kernel.KernelUserApi
import com.netease.intelligent.hybrid.flutter.FlutterEntry
import com.netease.intelligent.kernel.user.UserAddActivity
import com.netease.intelligent.kernel.user.UserCompleteActivity

object UserEntry : BaseEntry() {

    /**
     * equipId defaults to null; the properties are spread into the intent builder.
     */
    fun showUserAdd(equipId: String? = null, vararg userProperties: KernelUserApi.UserProperty) {
        startActivity(UserAddActivity.buildIntent(context, equipId, *userProperties))
    }

    fun showUserEdit() {
        startActivity(FlutterEntry.buildUserEditIntent())
    }

    fun showUserComplete(userProfileId: String, vararg userProperties: KernelUserApi.UserProperty) {
        startActivity(UserCompleteActivity.buildIntent(context, userProfileId, *userProperties))
    }

}

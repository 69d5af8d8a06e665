/*
 * Starts UserAddActivity in add mode for a piece of equipment or in completion mode for an
 * existing profile, and starts UserEditActivity for an equipment user.
 */
package com.netease.intelligent.scales.modules.user

import android.content.Intent

import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.kernel.store.entry.UserProfile

object UserEntry :BaseEntry(){
    /**
     * 账户添加页
     */
    fun showUserAdd(equipId:String) {
        // A null profile makes UserAddActivity show all three pages.
        val intent = UserAddActivity.buildIntent(context,null,equipId)
        startActivity(intent)
    }

    /**
     * 补足用户信息
     */
    fun showUserComplete(userProfile: UserProfile) {
        val intent = UserAddActivity.buildIntent(context,userProfile,null)
        startActivity(intent)
    }

    /**
     * 设备-账户编辑页
     */
    fun showEquipUserEdit(equipUserId:String) {
        val intent = UserEditActivity.buildIntent(context,equipUserId)
        startActivity(intent)
    }
}

/*
 * Starts the shared-device screens: showHome opens ShareEquipActivity on a given page, falling
 * back to the application context when none is passed, and showInviteUser opens
 * AddShareEquipActivity for one device after clearing the from-home flag.
 */
package com.netease.intelligent.host.modules.shareequip.home

import android.content.Context
import android.content.Intent
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.host.modules.shareequip.BaseCloseActivity
import com.netease.intelligent.host.modules.shareequip.addshareequipentry.AddShareEquipActivity

object ShareEquipEntry : BaseEntry() {

  fun showHome(context: Context?,index:Int) {

    val intent = Intent(context ?: IntelligentApplication.INSTANCE, ShareEquipActivity::class.java)
    intent.putExtra("index",index)
    startActivity(intent)
  }

  fun showInviteUser(context: Context, equpId: String) {
    BaseCloseActivity.setFromHome(false)
    startActivity(AddShareEquipActivity.buildIntent(context, equpId))
  }
}

/*
 * List model whose viewType selects a HEADER (1) or ITEM (2) row. The default of 0 matches
 * neither, so the adapter shows a blank placeholder for it.
 */
package com.netease.intelligent.host.modules.shareequip.addshareequipentry.holders

import com.netease.intelligent.host.modules.shareequip.home.models.UserAccount
import com.netease.intelligent.host.modules.shareequip.sharemanager.viewholders.ShareEquipUserMangerItem

class AddShareEquipItem : ShareEquipUserMangerItem() {
    companion object {
        public const val HEADER = 1;
        public const val ITEM = 2;
    }
    var userAccount: UserAccount? = null
    var hasRecent = false
    var viewType = 0
}

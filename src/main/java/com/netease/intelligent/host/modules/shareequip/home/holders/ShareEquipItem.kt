/*
 * Holds one shared-equipment model and its list position, which the view holder uses to choose
 * grid margins.
 */
package com.netease.intelligent.host.modules.shareequip.home.holders

import com.netease.intelligent.host.modules.shareequip.home.base.BaseShareEquipItem
import com.netease.intelligent.host.modules.shareequip.home.models.ShareEquipModel

class ShareEquipItem : BaseShareEquipItem() {
    var shareModel: ShareEquipModel? = null
    var index: Int? = 0
}

/*
 * Carries one share-request model and its list position; the change event wraps this type.
 */
package com.netease.intelligent.host.modules.shareequip.home.holders

import com.netease.intelligent.host.modules.shareequip.home.base.BaseShareEquipItem
import com.netease.intelligent.host.modules.shareequip.home.models.ShareEquipRequestModel

class ShareEquipRequestItem : BaseShareEquipItem() {
    var shareModel: ShareEquipRequestModel? = null
    var index: Int? = 0
}

/*
 * Pairs a share record with an optional index; both start null, and the class can be subclassed.
 */
package com.netease.intelligent.host.modules.shareequip.sharemanager.viewholders

import com.netease.intelligent.host.modules.shareequip.sharemanager.models.SharedUserAccountModel

open class ShareEquipUserMangerItem {
    var shareModel: SharedUserAccountModel? = null
    var index: Int? = null
}

/*
 * Event that carries a share-request item and whether the user accepted it.
 */
package com.netease.intelligent.host.modules.shareequip.home.models

import com.netease.intelligent.host.modules.shareequip.home.holders.ShareEquipRequestItem

class ShareEquipChangeEvent(val acceptShare: Boolean,val shareEquipModel: ShareEquipRequestItem)

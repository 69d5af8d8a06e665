/*
 * Response wrapper holding a nullable list of share-request models.
 */
package com.netease.intelligent.host.modules.shareequip.home.models

class ShareEquipRequestResponse {
    var list: List<ShareEquipRequestModel>? = null
}

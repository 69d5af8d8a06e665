/*
 * Response wrapper with a nullable equipment list and a recommendation URL.
 */
package com.netease.intelligent.host.modules.shareequip.home.models

class ShareEquipResponse {
    var list: List<ShareEquipModel>? = null
    var recommendUrl: String? = null
}

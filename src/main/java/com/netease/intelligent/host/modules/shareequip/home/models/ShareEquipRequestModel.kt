package com.netease.intelligent.host.modules.shareequip.home.models

/**
 * A share of someone's equipment with me (share/request): status 1 waits for my answer, 2 is
 * accepted.
 */
class ShareEquipRequestModel {
    var id: Long? = null
    var equipId: String? = null
    var alias: String? = null
    var name: String? = null
    var imageUrl: String? = null
    var sn: String? = null
    var productId: Int? = null
    var status: Int? = null
    var owner: UserAccount? = null
    var shared: UserAccount? = null

    /** The alias when set, else the equipment's name. */
    fun showName(): String? = if (alias.isNullOrEmpty()) name else alias
}

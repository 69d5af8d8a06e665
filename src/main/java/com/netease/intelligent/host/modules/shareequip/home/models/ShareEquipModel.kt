package com.netease.intelligent.host.modules.shareequip.home.models

/**
 * One of my equipment in the share list (share/list), with how many users it is shared with.
 */
class ShareEquipModel {
    var id: String? = null
    var name: String? = null
    var alias: String? = null
    var imageUrl: String? = null
    var sharedNum: Int? = null

    /** The alias when set, else the equipment's name. */
    fun showName(): String? = if (alias.isNullOrEmpty()) name else alias
}

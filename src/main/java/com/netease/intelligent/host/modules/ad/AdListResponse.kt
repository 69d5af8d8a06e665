/*
 * Bundles three nullable lists: launch ads, global dialogs and tab items.
 */
package com.netease.intelligent.host.modules.ad

data class AdListResponse(
        var launchAdList: List<AdItem>?,
        var globalDialogList: List<AdItem>?,
        var tabItemList: List<TabBarItem>?
)

/*
 * Holds one right-menu entry that Gson fills from the menus JSON.
 */
package com.netease.intelligent.hybrid.equip.adapter

class WebRightMenuModel(
    var icon: String? = null,
    var text: String? = null,
    var textColor: String? = null,
    var disabled: Boolean? = null
)

/*
 * Holds one ad entry; imageUrl is typed Any?, so it takes any value.
 */
package com.netease.intelligent.host.modules.ad

data class AdItem(var rawText: String?) {
    var imageUrl: Any? = null
    var clickUrl: String? = null
    var statistics: String? = null
    var content: String? = null
    var isSkip: Boolean = false

}

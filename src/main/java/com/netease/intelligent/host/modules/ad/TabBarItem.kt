/*
 * Describes one tab bar entry; drawable and type default to 0, forCache false.
 */
package com.netease.intelligent.host.modules.ad

data class TabBarItem(var defaultIcon: String?) {
    var drawable: Int = 0
    var selectIcon: String? = null
    var text: String? = null
    var url: String? = null
    var type: Int = 0
    var forCache: Boolean = false
    var notifyUrl:String?=null

}

/*
 * Empty common supertype that BaseRecyclerViewAdapter requires of its row items.
 */
package com.netease.intelligent.host.modules.shareequip.home.base

open class BaseShareEquipItem {

}

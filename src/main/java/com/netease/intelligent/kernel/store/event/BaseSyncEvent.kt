/*
 * Abstract base for sync events, each tagged with one category from Type.
 */
package com.netease.intelligent.kernel.store.event

abstract class BaseSyncEvent(
    val type: Type
) {
    enum class Type {
        EQUIP, USER, EQUIP_USER, EQUIP_DATA
    }
}

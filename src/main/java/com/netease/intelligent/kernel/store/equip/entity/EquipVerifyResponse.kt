/*
 * Holds a device verification answer: allowed flag, optional nickname, ownership flag.
 */
package com.netease.intelligent.kernel.store.equip.entity

data class EquipVerifyResponse (
    val isAllow: Boolean,
    val nickname: String?,
    val isMine: Boolean
)

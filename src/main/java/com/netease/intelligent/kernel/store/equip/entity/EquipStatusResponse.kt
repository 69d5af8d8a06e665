package com.netease.intelligent.kernel.store.equip.entity

/**
 * <code>Equip</code>状态
 */
data class EquipStatusResponse(val status: Int)

package com.netease.intelligent.kernel.store.equip.entity

import com.netease.intelligent.kernel.store.entry.Manufacturer

/**
 * 厂家服务
 */
data class ManufacturerGetResponse (
        val list: List<Manufacturer>
)

/*
 * Wi-Fi network record stored as an Entity, holding SSID, BSSID, encryption, frequency, password
 * and timestamps.
 */
package com.netease.intelligent.kernel.store.entry

import com.netease.intelligent.base.util.MyUUID
import com.netease.intelligent.kernel.store.database.Entity

/**
 * Wifi 实体类
 */
class HomeWifi : Entity {
    var primaryId: Long = 0L
    /**
     * Each new instance draws its own id from MyUUID.
     */
    var id = MyUUID.get()
    var ssid = ""
    var bssid = ""
    var capabilities: String? = null // 这里记录 wifi的加密方式
    var frequency: Int? = null
    var pwd = ""
    var createTime = -1L
    var updateTime = -1L
}

/*
 * Stores one verification on/off switch per device under a unique MyUUID string id; both
 * timestamps stay null until set.
 */
package com.netease.intelligent.kernel.store.entry

import com.netease.intelligent.base.util.MyUUID
import io.objectbox.annotation.Id
import io.objectbox.annotation.Unique

/**
 * 设备校验配置
 */
@io.objectbox.annotation.Entity
class EquipVerifyConf {
    @Id
    var primaryId: Long = 0

    /**
     * id
     */
    @Unique
    var id: String = MyUUID.get()

    /*设备id*/
    var equipId: String? = null

    /*是否开启校验*/
    var isEnabled = false

    /**
     * 此创建时间
     */
    var createTime: Long? = null

    /**
     * 此最新的更新时间
     */
    var updateTime: Long? = null
}

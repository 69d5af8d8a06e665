/*
 * ObjectBox entity holding one verification setting. Its string id comes from MyUUID.get() when
 * the object is built, while primaryId stays 0 until ObjectBox assigns it on the first put.
 */
package com.netease.intelligent.kernel.store.entry

import com.netease.intelligent.base.util.MyUUID
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * 设置的校验配置 (type 0 password, 1 fingerprint, 2 none)
 */
@Entity
class SettingVerifyConf {
    var id: String = MyUUID.get()

    @Id
    var primaryId: Long = 0

    var type: Int = 0

    var isEnabled: Boolean = false

    var failNum: Int = 0

    var value: String? = null

    var createTime: Long? = null

    var updateTime: Long? = null
}

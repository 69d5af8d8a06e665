/*
 * Copies an EquipData record field by field into a new request object, then turns it into a string
 * map through the inherited toMap.
 */
package com.netease.intelligent.kernel.store.equip.entity

import com.netease.intelligent.kernel.network.BaseRequest
import com.netease.intelligent.kernel.store.entry.EquipData

class EquipDataRequest : BaseRequest() {
    companion object {
        /**
         * Each call fills its own fresh instance before toMap runs, so conversions share no state;
         * the record's fields are taken as they are, with no null replacement.
         */
        fun entityToMap(item: EquipData): Map<String, String> {
            return with(EquipDataRequest()) {
                id = item.id
                equipUserId = item.equipUserId
                userProfileId = item.userProfileId
                result = item.result
                equipType = item.equipType
                createTime = item.createTime
                updateTime = item.updateTime
                toMap()
            }
        }

    }

    var id: String = ""

    var equipUserId: String = ""

    var userProfileId: String = ""

    /**
     * 上报数据
     */
    var result: String = ""

    /**
     * 设备数据类型
     */
    var equipType: String = ""

    var createTime: Long? = 0

    var updateTime: Long? = 0


}

/*
 * Turns an EquipUser record into a string map by copying its fields into a new request and calling
 * the inherited toMap. A null ext on the record becomes an empty string.
 */
package com.netease.intelligent.kernel.store.equip.entity

import com.netease.intelligent.kernel.network.BaseRequest
import com.netease.intelligent.kernel.store.entry.EquipUser

class EquipUserRequest : BaseRequest() {
    companion object {
        fun entityToMap(item: EquipUser): Map<String, String> {
            return with(EquipUserRequest()) {
                id=item.id
                userProfileId=item.userProfileId
                equipId=item.equipId
                syncTime=item.syncTime
                ext=item.ext ?: ""
                equipUserId=item.equipUserId
                toMap()
            }
        }

    }

    var id: String  = ""

    var userProfileId: String = ""

    var equipId: String = ""
    /**
     * 最后设备回报时段
     */
    var syncTime: Long? = -1

    /**
     * Non-null here, so entityToMap writes an empty string when the record has none.
     */
    var ext: String = ""

    var equipUserId : String = ""


}

/*
 * Builds a string map for an Equip record: a new request is filled from the record's fields, plus
 * the id of the current family, and converted with the inherited toMap. Nullable text fields on
 * the record become empty strings here.
 */
package com.netease.intelligent.kernel.store.equip.entity

import com.netease.intelligent.kernel.network.BaseRequest
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.family.FamilyManager

class EquipRequest : BaseRequest() {

    companion object {
        fun entityToMap(item: Equip): Map<String, String> {
            return with(EquipRequest()) {
                id = item.id
                productId = item.productId
                name = item.name
                // Alias, both MAC addresses and sn may be null on the record, but they are
                // non-null here, so null becomes an empty string.
                alias = item.alias ?: ""
                bluetoothMacAddr = item.bluetoothMacAddr ?: ""
                wifiMacAddr = item.wifiMacAddr ?: ""
                sn = item.sn ?: ""
                model = item.model
                lastStartTime = item.lastStartTime
                lastEndTime = item.lastEndTime
                type = item.type
                continued = item.continued
                dialogOks=item.dialogOks
                // The family is read from FamilyManager at call time; with no current family this
                // stays null.
                targetFamilyId = FamilyManager.currentFamily.value?.id?.toLong()
                toMap()
            }
        }

    }

    /**
     * Copied from the record unchanged, null included.
     */
    var dialogOks: String? =null

    var targetFamilyId: Long? = null

    var id: String = ""

    /**
     * 设备名称
     */
    var name: String = ""

    /**
     * 设备别名
     */
    var alias: String = ""

    /**
     * 蓝牙Mac地址
     */
    var bluetoothMacAddr: String = ""

    /**
     * 局域网Mac地址
     */
    var wifiMacAddr: String = ""

    /**
     * 序列号
     */
    var sn: String = ""

    /**
     * 设备型号
     */
    var model: String = ""

    /**
     * 上次开始工作时间
     */
    var lastStartTime: Long? = -1

    /**
     * 上次停止工作时间
     */
    var lastEndTime: Long? = -1

    /**
     * 设备类型
     */
    var type: String = ""

    /**
     * Nullable, and set straight from the record's productId.
     */
    var productId: Int? = 0

    /**
     * 是否连续记录0未连续 1连续
     */
    var continued: String = "0"


}

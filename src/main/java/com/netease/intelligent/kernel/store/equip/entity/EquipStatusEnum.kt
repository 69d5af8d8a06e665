/*
 * Device online states; Gson reads them from the strings "0" to "3", matching each entry's status
 * number.
 */
package com.netease.intelligent.kernel.store.equip.entity

import com.google.gson.annotations.SerializedName

enum class EquipStatusEnum(val status: Int) {

    @SerializedName("0")
    OFF_LINE(0),//离线

    @SerializedName("1")
    ON_LINE(1),//在线

    @SerializedName("2")
    UN_ACTIVE(2),//未激活

    @SerializedName("3")
    DISABLED(3)//设备处于封禁或注销状态
}

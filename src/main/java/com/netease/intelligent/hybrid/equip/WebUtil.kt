/*
 * Gives web pages device identifiers by returning values unchanged: the equip's id field, or the
 * MAC address exactly as passed in.
 */
package com.netease.intelligent.hybrid.equip

import androidx.annotation.Keep

import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.store.entry.Equip

@Keep
object WebUtil {

    /**
     * 接口需要返回具体设备的唯一标识
     */
    fun getEquipId(equip: Equip, product: Product): String = equip.id

    /**
     * 以mac地址为唯一标识返回
     */
    fun getBluetoothId(macAddress: String): String = macAddress
}

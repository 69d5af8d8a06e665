/*
 * Data holder pairing an optional Equip with an optional Product, from which getShowName picks one
 * name for display.
 */
package com.netease.intelligent.host.api

import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.store.entry.Equip

/**
 * 合成数据
 *
 */
data class EquipAndProduct(

    var equip: Equip? = null,

    var product: Product? = null

) {

    /**
     * Priority is equip alias, then equip name, then product name, else an empty string. Example:
     * alias null, equip name "Lamp", product name "X" gives "Lamp"; with equip null and product
     * name "X" it gives "X"; with both null it gives "".
     */
    fun getShowName(): String {
        return if (equip == null) {
            if (product == null) {
                ""
            } else {
                if (!product!!.name.isNullOrEmpty()) {
                    product!!.name
                } else {
                    ""
                }
            }
        } else {
            if (!equip!!.alias.isNullOrEmpty()) {
                equip!!.alias!!
            } else {
                if (!equip!!.name.isNullOrEmpty()) {
                    equip!!.name
                } else {
                    if (product == null) {
                        ""
                    } else {
                        if (!product!!.name.isNullOrEmpty()) {
                            product!!.name
                        } else {
                            ""
                        }
                    }
                }
            }
        }
    }

}

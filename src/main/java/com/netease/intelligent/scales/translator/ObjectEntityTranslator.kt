/*
 * Contract for two-way conversion between a transport object and a stored entity, with one
 * implementation per pair of types.
 */
package com.netease.intelligent.scales.translator

import com.netease.intelligent.kernel.store.database.Entity
import com.netease.intelligent.scales.modules.bluetooth.`object`.TransportObject

/**
 * @description <p>描述: 数据转换接口</p>
 */
interface ObjectEntityTranslator<T : TransportObject, R : Entity> {

    fun toObject(entity:R) : T

    fun toEntity(aObject:T) : R
}

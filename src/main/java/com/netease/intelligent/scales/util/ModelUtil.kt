/*
 * Fills gaps in the receiver by reflection, copying each field declared on its own class from
 * otherModel where the receiver holds null or a default; inherited fields are not visited.
 */
package com.netease.intelligent.scales.util

import com.netease.intelligent.scales.modules.bluetooth.`object`.TransportObject
import java.util.Date

//对比 model 如果当前对象中的属性为null或默认值(0、空串、Date(0))则用otherModel的属性覆盖
fun <T : TransportObject> T.merge(otherModel: T) {
    val clazz = this::class.java
    val fields = clazz.declaredFields
    fields.forEach { field ->
        field.isAccessible = true
        val obj1 = field[this]
        if (obj1 == null || obj1 == 0 || obj1 == 0L || obj1 == 0f || obj1 == 0.0 || obj1 == "" || obj1 == Date(
                0L
            )
        ) {
            field[this] = field[otherModel]
        }
    }
}

/*
 * Turns a request object into a flat string map of its non-null fields. Collections and maps are
 * serialised with Gson, and nested BaseRequest objects become a hand-built brace string.
 */
package com.netease.intelligent.kernel.network

import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L

open class BaseRequest {

    fun toMap(): Map<String, String> {
        val map = HashMap<String, String>()
        // declaredFields holds only fields declared on the runtime subclass, not inherited ones; a
        // field that throws is logged and left out.
        val declaredFields = this.javaClass.declaredFields
        for (item in declaredFields) {
            try {
                item.isAccessible = true
                val o = item.get(this)
                if (o != null && item.name != "Companion") {
                    if (o is Collection<*> || o is Map<*, *>) {
                        val value = GsonUtil.gson.toJson(o)
                        map[item.name] = value
                    } else if (o is BaseRequest) {
                        val objectString = convertMapToObjectString(o.toMap())
                        map[item.name] = objectString
                    } else {
                        map[item.name] = o.toString()
                    }
                }
            } catch (e: Throwable) {
                L.exception(e)
            }
        }
        return map
    }

    private fun convertMapToObjectString(inputMap: Map<String, String>): String {
        val sb = StringBuilder()
        val keys = inputMap.keys.iterator()
        sb.append("{")
        while (keys.hasNext()) {
            val key = keys.next()
            // Keys are quoted but values go in as they stand, in the map's iteration order: {id=5,
            // n=2} gives {"id":5,"n":2}.
            sb.append("\"").append(key).append("\"").append(":").append(inputMap[key])
            if (keys.hasNext()) {
                sb.append(",")
            }
        }
        sb.append("}")
        return sb.toString()
    }

}

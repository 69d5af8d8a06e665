/*
 * Holds the family list, an unread count and a sort setting stored as a JSON string, which
 * getSortMap parses into nested maps.
 */
package com.netease.intelligent.kernel.store.entry

import com.google.gson.reflect.TypeToken
import com.netease.intelligent.base.util.GsonUtil

data class FamilyInfo(
    val familyList: MutableList<Family> /* 家庭列表 */,
    var sortInfo: String?,/* example: "{*1*:{*0*:[*112*], *1*:[]}}" //json 方式存储其字符串 (双引号需要转义) */
    val unread: Int /* 未读信息 */
) {
    /**
     * 获取 sortInfo 对应的Map
     */
    fun getSortMap(): MutableMap<String, MutableMap<String, MutableList<Long>>> {
        // Only text wrapped in braces is parsed, so a null or non-object string yields an empty
        // map.
        return if (sortInfo?.run {
                startsWith("{") && endsWith("}")
            } == true) {
            // For example, {"1":{"0":[112]}} maps key 1 to {0: [112]}; a null parse result also
            // falls back to an empty map.
            GsonUtil.gson.run {
                fromJson<MutableMap<String, MutableMap<String, MutableList<Long>>>>(
                    sortInfo,
                    object :
                        TypeToken<MutableMap<String, MutableMap<String, MutableList<Long>>>>() {}.type
                )
            }?.toMutableMap() ?: mutableMapOf()
        } else {
            mutableMapOf()
        }
    }

}

/*
 * Builds the product's three help URLs from an untyped map.
 */
package com.netease.intelligent.massage.model

data class MassageProductConfig(
    val consumableUrl: String,
    val guidanceUrl: String,
    val instructionUrl: String
) {
    companion object {
        /**根据map，构建MassageProductConfig*/
        fun fromMap(map: Map<String, Any?>): MassageProductConfig {
            // A missing key or null value becomes an empty string. Non-string values are stored
            // through toString.
            val consumableUrl = map["consumableUrl"]?.toString() ?: ""
            val guidanceUrl = map["guidanceUrl"]?.toString() ?: ""
            val instructionUrl = map["instructionUrl"]?.toString() ?: ""
            return MassageProductConfig(consumableUrl, guidanceUrl, instructionUrl)
        }
    }
}

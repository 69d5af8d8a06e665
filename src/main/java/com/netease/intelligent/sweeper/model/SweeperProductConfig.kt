/*
 * Holds product-specific page URLs and a track animation duration. fromMap builds it from a
 * loosely typed key-value map.
 */
package com.netease.intelligent.sweeper.model

class SweeperProductConfig(val historyUrl: String,
                           val consumableUrl: String,
                           val exceptionUrl: String,
                           val instructionUrl: String,
                           val trackAnimDuration: Long,
                           val userGuideIntroUrl: String) {
    companion object {
        /**
         * Missing or null URL keys become empty strings. trackAnimDuration is cast to Double?, so
         * a value of another type such as Int throws. A Double such as 1500.9 truncates to 1500,
         * and an absent key gives 0.
         */
        fun fromMap(map: Map<String, Any?>): SweeperProductConfig {
            return SweeperProductConfig(
                    map["historyUrl"]?.toString() ?: "",
                    map["consumableUrl"]?.toString() ?: "",
                    map["exceptionUrl"]?.toString() ?: "",
                    map["instructionUrl"]?.toString() ?: "",
                    ((map["trackAnimDuration"] as Double?)?.toDouble() ?: 0.0).toLong(),
                    map["userGuideIntroUrl"]?.toString() ?: ""
            )
        }
    }
}

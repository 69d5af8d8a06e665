/*
 * Top-level Int codes for MapAreaItem.type, checked by its isForbiddenRoom property.
 */
package com.netease.intelligent.sweeper.modules.map.model

const val RECTANGLE = 1 //长方形

const val FORBIDDEN_ROOM = 4 // 禁止房间

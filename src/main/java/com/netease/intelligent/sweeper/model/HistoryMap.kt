/*
 * Serializable record of a past map: its id, creation time, image URL and a type that defaults to
 * 0.
 */
package com.netease.intelligent.sweeper.model

import java.io.Serializable

data class HistoryMap(
    var mapId: Long,
    var createTime: Long,
    var mapImgUrl: String,
    val mapType: Int = 0
) : Serializable

package com.netease.intelligent.sweeper.modules.map.model

/**
 * 地图操作类型
 */
enum class MapOperation { Add, Update, Remove }

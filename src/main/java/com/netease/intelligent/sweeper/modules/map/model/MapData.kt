/*
 * Mutable map snapshot: a byte grid of sizeX by sizeY cells covering minX..maxX and minY..maxY at
 * a set resolution.
 */
package com.netease.intelligent.sweeper.modules.map.model

data class MapData(
    var mapHeadId: Int, /* 地图ID */
    var mapValid: Int, /* 地图数据是否有效 */
    var mapType: Int, /* 地图数据类型 */
    var sizeX: Int, /* 地图X轴尺寸 */
    var sizeY: Int,
    var minX: Float, /* 左下角坐标 */
    var minY: Float,
    var maxX: Float, /* 右上角坐标 */
    var maxY: Float,
    var resolution: Float, /* 分辨率 */
    var map: ByteArray, /* 地图数据 */
) {
    /**
     * Cell byte ranges: rooms span 10..59 before cleaning and 60..119 after, both fitting a signed
     * byte.
     */
    enum class MapValue(val valueRange: IntRange) {
        Background(0..0),
        Obstacle(-1..-1),
        NotArrived(1..1),
        Arrived(2..2), //已打扫
        NotArrivedRoom(10..59),
        ArrivedRoom(60..119), //已打扫
    }
}

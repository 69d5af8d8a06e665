/*
 * Holds one map package with its change info, a byte grid, X and Y size arrays and optional
 * layers, from robot to room, in one value.
 */
package com.netease.intelligent.sweeper.modules.map.model

/**
 * The generated equals and hashCode compare the grid and size arrays by reference, so equal
 * contents still differ; isEmpty defaults to false.
 */
data class RenderingMapPackage(val originalPackage: MapPackage,
                               val changeInfo: MapChangeInfo,
                               val renderingMap: Array<Array<Byte>>,
                               val renderingSizeX: IntArray,
                               val renderingSizeY: IntArray,
                               var allowScale: Boolean,
                               val renderingRobot: MapRobot?,
                               val renderingHistory: MapHistory?,
                               var renderingCharge: MapCharge?,
                               var renderingWall: MapArea?,
                               var renderingArea: MapArea?,
                               var renderingSpot: MapSpot?,
                               var renderingRoom: MapRoom?,
                               var isEmpty: Boolean? = false){
}

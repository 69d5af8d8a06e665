/*
 * Builds the list of map layers for the view's current mode and clears them all on request. Each
 * layer is one lazily built instance kept for the life of the factory. Repeated getSpiritList
 * calls therefore hand back the same objects, and any state those objects hold carries over
 * between calls until clear runs.
 */
package com.netease.intelligent.sweeper.modules.map.spirit

import com.netease.intelligent.sweeper.modules.map.MapView

class MapSpiritFactory(private val mapView: MapView) {

    private val baseSpirit by lazy { MapBaseSpirit(mapView) }
    private val roomSpirit by lazy { MapRoomSpirit(mapView) }
    private val historySpirit by lazy { MapHistorySpirit(mapView) }
    private val chargerSpirit by lazy { MapChargerSpirit(mapView) }
    private val wallSpirit by lazy { MapWallSpirit(mapView) }
    private val areaSpirit by lazy { MapAreaSpirit(mapView) }
    private val spotSpirit by lazy { MapSpotSpirit(mapView) }
    private val robotSpirit by lazy { MapRobotSpirit(mapView) }

    /**
     * Reads the mode once and returns a new list each call, in the fixed order base, room,
     * history, charger, wall, area, spot, robot. For example, with only isDisplayMap and
     * isDisplayRobot set, the result is [baseSpirit, robotSpirit].
     */
    fun getSpiritList(): MutableList<MapSpirit> {
        val spiritList = mutableListOf<MapSpirit>()
        mapView.getMode().also { mode ->
            if (mode.isDisplayMap) spiritList.add(baseSpirit)
            if (mode.isDisplayRoom) spiritList.add(roomSpirit)
            if (mode.isDisplayHistory) spiritList.add(historySpirit)
            if (mode.isDisplayCharger) spiritList.add(chargerSpirit)
            if (mode.isDisplayWall) spiritList.add(wallSpirit)
            if (mode.isDisplayArea) spiritList.add(areaSpirit)
            if (mode.isDisplaySpot) spiritList.add(spotSpirit)
            if (mode.isDisplayRobot) spiritList.add(robotSpirit)
        }
        return spiritList
    }

    /**
     * Calls clear on all eight layers. This forces construction of any layer not yet built,
     * including ones the current mode never displays.
     */
    fun clear() {
        baseSpirit.clear()
        roomSpirit.clear()
        historySpirit.clear()
        chargerSpirit.clear()
        wallSpirit.clear()
        areaSpirit.clear()
        spotSpirit.clear()
        robotSpirit.clear()
    }
}

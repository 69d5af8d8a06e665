/*
 * Each mode fixes nine display switches plus a forbidden-room exclusion flag, all passed
 * positionally in parameter order, so a mode is read by lining its values up against the
 * constructor parameters.
 */
package com.netease.intelligent.sweeper.modules.map.model

/**
 * 地图管理操作模式
 */
enum class MapMode(
    //是否支持显示地图
    val isDisplayMap: Boolean,
    //是否显示未选中的房间
    val isDisplayUnselectedRoom: Boolean,
    //是否显示历史区域
    val isDisplayHistory: Boolean,
    //是否显示充电座
    val isDisplayCharger: Boolean,
    //是否支持墙的显示
    val isDisplayWall: Boolean,
    //是否支持区域的绘制
    val isDisplayArea: Boolean,
    //是否支持遗物的显示及绘制
    val isDisplaySpot: Boolean,
    //是否支持机器人的显示及绘制
    val isDisplayRobot: Boolean,
    //是否支持房间显示
    val isDisplayRoom: Boolean,
    //是否排除禁扫探测模式(!!!不显示禁扫探测模式的房间!!!)
    val excludeForbiddenRoom: Boolean = false
) {
    Normal(
        true, true, true, true, true, false, true, true, true,
        false
    ),
    /**
     * Matches Normal except that areas are drawn too.
     */
    Recharge(
        true, true, true, true, true, true, true, true, true,
        false
    ),
    /**
     * Like Normal, but spots are hidden as well as areas.
     */
    Charging(
        true, true, true, true, true, false, false, true, true,
        false
    ),
    ShowSpot(
        true, true, true, true, true, false, true, true, true,
        false
    ),
    SetSpot(
        true, true, true, true, true, false, true, true, true,
        false
    ),
    /**
     * Differs from Normal only in swapping the area and spot switches: areas are shown and spots
     * are hidden.
     */
    ShowArea(
        true, true, true, true, true, true, false, true, true,
        false
    ),
    SetArea(
        true, true, true, true, true, true, false, true, true,
        false
    ),
    /**
     * Every switch is on except excludeForbiddenRoom.
     */
    SetWall(
        true, true, true, true, true, true, true, true, true,
        false
    ),
    /**
     * History, areas, spots and the robot are all hidden.
     */
    SelectRoom(
        true, true, false, true, true, false, false, false, true,
        false
    ),
    /**
     * Same as SelectRoom except that the robot stays visible.
     */
    SetRoomForbid(
        true, true, false, true, true, false, false, true, true,
        false
    ),
    /**
     * Identical to SelectRoom except for the final flag, which drops forbidden rooms.
     */
    SelectRoomExcludeForbid(
        true, true, false, true, true, false, false, false, true,
        true
    ),
    /**
     * Unselected rooms are hidden too, unlike SelectRoom.
     */
    SplitRoom(
        true, false, false, true, true, false, false, false, true,
        false
    ),
    /**
     * Hides unselected rooms but keeps history and the robot.
     */
    RoomClean(
        true, false, true, true, true, false, false, true, true,
        false
    ),
    /**
     * The only mode with rooms turned off.
     */
    Thumb(
        true, true, false, true, true, false, false, false, false,
        false
    )
}

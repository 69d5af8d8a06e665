/*
 * Carries a device's locally stored schedules as a count plus a list of entries, where each entry
 * bundles the map, the timing, the cleaning settings and the target rooms. Both classes are
 * Serializable, so the whole tree can be serialized together.
 */
package com.netease.intelligent.sweeper.model

import java.io.Serializable

/**
 * 本地化预约快速查询
 */
class SweeperScheduleData : Serializable {

    /**
     * The count is stored as received; nothing here keeps it equal to the size of orderList.
     */
    var orderCount = 0
    var orderList: List<SweeperSchedule>? = null

    /**
     * Nested entry; its rooms and roomsName arrays are set independently, and either one may be
     * null.
     */
    class SweeperSchedule : Serializable {

        companion object {
            /**
             * Comma separator constant for room values.
             */
            const val ROOM_SPLIT = ","
        }

        /**
         * 地图ID
         */
        var mapId: Long = 0

        /**
         * 是否启用
         */
        var enable = 0

        /**
         * 是否重复
         */
        var repeat = 0

        /**
         * 定时任务的编号
         */
        var orderId = 0

        /**
         * 定时提醒的星期
         */
        var weekday = 0

        /**
         * 定时每天的时间
         */
        var dayTime = 0

        /**
         * 清扫模式
         */
        var cleanMode: ModeControlTypeEnum = ModeControlTypeEnum.AutoClean

        /**
         * 吸力大小
         */
        var windPower = 0

        /**
         * 拖地设置
         */
        var waterControl = 0

        /**
         * 是否连续清扫
         */
        var repeatClean = 0

        /**
         * 房间数据
         */
        var rooms: IntArray? = null

        /**
         * 房间名字数据
         */
        var roomsName: Array<String>? = null

        /**
         * 方案ID
         */
        var cleanSchemeId: Long = 0
    }
}

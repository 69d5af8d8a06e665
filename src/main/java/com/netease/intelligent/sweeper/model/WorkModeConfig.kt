/*
 * Holds fixed Chinese status texts for each cleaning, charging and connection state, plus integer
 * codes for loading and for how cleaning data is shown.
 */
package com.netease.intelligent.sweeper.model

class WorkModeConfig {
    companion object {
        /**
         * These are plain String constants, separate from WorkModeEnum, so any comparison against
         * them depends on the exact text.
         */
        const val Auto_Cleaning: String = "自动清扫中" // 自动清扫
        const val Auto_Pause: String = "自动清扫暂停中" // 清扫暂停
        const val Re_Charging: String = "回充中" // 自动回充
        const val Charging: String = "充电中" // 充电中
        const val Breakpoint_Recharging: String = "断点回充中" // 断点回充
        const val Breakpoint_Charging: String = "断点充电中" // 断点充电
        const val Self_Check: String = "主机自检中" // 主机自检
        const val Mop_Cleaning: String = "仿真拖地中" // 仿真拖地
        const val Mop_Pause: String = "仿真拖地暂停中"
        const val Side_Cleaning: String = "沿边清扫中" // 沿边清扫
        const val Side_Pause: String = "沿边清扫暂停中" // 沿边清扫暂停
        const val Zone_Cleaning: String = "划区清扫中" // 划区清扫
        const val Zone_Pause: String = "划区清扫暂停中" // 划区清扫暂停
        const val Spot_Cleaning: String = "定点清扫中" // 定点清扫
        const val Spot_Pause: String = "定点清扫暂停中" // 定点清扫暂停
        const val Patrol_Cleaning: String = "探索建图中" // 探索建图
        const val Patrol_Pause: String = "探索建图暂停中" // 探索建图暂停

        const val Loading: String = "连接设备中" // 主机连接中
        const val Free: String = "设备空闲中" // 设备空闲中

        /**
         * Reset_Location and Charge_Complete have no paused counterpart, unlike the cleaning
         * states above.
         */
        const val Reset_Location: String = "定位中" // 正在定位中
        const val Charge_Complete: String = "充电完成"

        // 方案清扫模式
        const val Scheme_Cleaning: String = "方案清扫中"
        const val Scheme_Pause: String = "方案清扫暂停中"
        /**
         * This is an integer code, unlike the texts around it; -1 sits outside the non-negative
         * display types below.
         */
        const val Loading_Code: Int = -1

        // 清扫数据显示类型 0: 不显示，1: 显示当天的，2: 显示当前清扫的
        const val Type_Cleaned_Not_Show: Int = 0
        const val Type_Cleaned_Today: Int = 1
        const val Type_Cleaned_Current: Int = 2
        /**
         * A fourth display type, beyond the three listed in the comment above.
         */
        const val Type_Time_Current: Int = 3
    }
}

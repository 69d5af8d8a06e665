/*
 * Holds product selection and fixed limits for the sweeper screens.
 */
package com.netease.intelligent.sweeper.config

object SweeperConfig {

    private const val RV02 = 9
    private const val RV03 = 26

    /**
     * isPro returns true only after productId is set to RV03.
     */
    var productId = RV02

    fun isPro() = productId == RV03

    const val FIRMWARE_TYPE = "0"

    //最大地图存储个数
    const val MEMORY_MAP_MAX_COUNT = 5

    //最大定时任务个数
    const val SCHEDULE_MAX_COUNT = 10

    const val GET_MAP_TIMEOUT = 10L
}

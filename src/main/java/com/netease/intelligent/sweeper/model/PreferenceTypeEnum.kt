package com.netease.intelligent.sweeper.model

/**
 * Codes start at 1, so 0 matches no type.
 */
enum class PreferenceTypeEnum(val value: Int) {
    Power(1),//吸力
    Water(2),//水量
    DoubleClean(3),//双次清扫
    BreakPointClean(4),//断点清扫
    CarpetPressurize(5),//地毯增压
    MemoryMap(6)//记忆地图
}

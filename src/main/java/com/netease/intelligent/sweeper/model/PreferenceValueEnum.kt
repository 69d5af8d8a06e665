package com.netease.intelligent.sweeper.model

enum class PreferenceValueEnum(val value: Int) {
    Close(0),//关闭
    Open(1),//开启

    /**
     * Codes overlap: Open and PowerLow are both 1, so value alone can't identify a constant.
     */
    PowerLow(1),//吸力小
    PowerMiddle(2),//吸力中
    PowerHigh(3),//吸力大

    WaterClose(10),//关闭
    WaterLow(11),//水量小
    WaterMiddle(12),//水量中
    WaterHigh(13),//水量大
}

/*
 * Gives three categories of pushed error the integer codes 1 to 3 in value.
 */
package com.netease.intelligent.sweeper.model

enum class ErrorTypeEnum(val value: Int) {
    /**
     * 设备异常之后，对应的提示文字
     */
    Device_Push_Error(0x001),

    Track_Push_Error(0x002),

    /**
     *  地图数据错误提示
     */
    Map_Push_Error(0x003)
}

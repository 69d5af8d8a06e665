package com.netease.intelligent.sweeper.model

import com.google.gson.annotations.SerializedName

/**
 * 扫地机工作模式
 */
enum class WorkModeEnum (
    var code: Int,
    var workModeDesc: String,
    var showCleanedType: Int,
    var isNeedAnimation: Boolean = true
) {
    /**
     * 扫地机空闲中
     */
    @SerializedName("0")
    Auto_Free(
        code = 0,
        workModeDesc = "设备空闲中",
        showCleanedType = 1,
        isNeedAnimation = false
    ),

    /**
     * 扫地机扫地中
     */
    @SerializedName("1")
    Auto_Cleaning(
        code = 1,
        workModeDesc = "自动清扫中",
        showCleanedType = 2
    ),

    /**
     * 手动模式，显示为清扫中
     */
    @SerializedName("2")
    Manual(
        code = 2,
        workModeDesc = "自动清扫中",
        showCleanedType = 2
    ),

    /**
     * 点击自动清扫，点击暂停
     */
    @SerializedName("4")
    Auto_Pause(
        code = 4,
        workModeDesc = "自动清扫暂停中",
        showCleanedType = 2,
        isNeedAnimation = false
    ),

    /**
     * 扫地机回充中
     */
    @SerializedName("5")
    Recharge(
        code = 5,
        workModeDesc = "回充中",
        showCleanedType = 1
    ),

    /**
     *定点清扫中
     */
    @SerializedName("7")
    Spot_Cleaning(
        code = 7,
        workModeDesc = "定点清扫中",
        showCleanedType = 2
    ),

    /**
     * 点击定点清扫，点击暂停
     */
    @SerializedName("9")
    Spot_Pause(
        code = 9,
        workModeDesc = "定点清扫暂停中",
        showCleanedType = 2,
        isNeedAnimation = false
    ),

    /**
     * 自动清扫完成，回充中
     */
    @SerializedName("10")
    Auto_Complete_Recharge(
        code = 10,
        workModeDesc = "回充中",
        showCleanedType = 2
    ),

    /**
     *扫地机工作模式处于断点
     */
    @SerializedName("11")
    Auto_Breakpoint(
        code = 11,
        workModeDesc = "",
        showCleanedType = 2
    ),

    /**
     * 定点清扫完成，回充中
     */
    @SerializedName("12")
    Spot_Complete_Recharge(
        code = 12,
        workModeDesc = "回充中",
        showCleanedType = 2
    ),

    /**
     * 定点清扫完成，进入设备空闲中
     */
    @SerializedName("14")
    Spot_Free(
        code = 14,
        workModeDesc = "设备空闲中",
        showCleanedType = 1,
        isNeedAnimation = false
    ),

    /**
     *沿边清扫中
     */
    @SerializedName("25")
    Side_Cleaning(
        code = 25,
        workModeDesc = "沿边清扫中",
        showCleanedType = 2
    ),

    /**
     * 沿边清扫完成，回充中
     */
    @SerializedName("26")
    Side_Complete_Recharge(
        code = 26,
        workModeDesc = "回充中",
        showCleanedType = 2
    ),

    /**
     * 点击沿边清扫，点击暂停
     */
    @SerializedName("27")
    Side_Pause(
        code = 27,
        workModeDesc = "沿边清扫暂停中",
        showCleanedType = 2,
        isNeedAnimation = false
    ),

    /**
     * 沿边 回充 点击断点
     */
    @SerializedName("28")
    Side_BreakPoint(
        code = 28,
        workModeDesc = "",
        showCleanedType = 2
    ),

    /**
     * 沿边清扫完成 进入空闲
     */
    @SerializedName("29")
    Side_Free(
        code = 29,
        workModeDesc = "设备空闲中",
        showCleanedType = 1,
        isNeedAnimation = false
    ),

    /**
     * 划区清扫中
     */
    @SerializedName("30")
    Zone_Cleaning(
        code = 30,
        workModeDesc = "划区清扫中",
        showCleanedType = 2
    ),

    /**
     * 划区清扫完成，回充中
     */
    @SerializedName("32")
    Zone_Complete_Recharge(
        code = 32,
        workModeDesc = "回充中",
        showCleanedType = 2
    ),

    /**
     * 点击划区清扫，点击暂停
     */
    @SerializedName("31")
    Zone_Pause(
        code = 31,
        workModeDesc = "划区清扫暂停中",
        showCleanedType = 2,
        isNeedAnimation = false
    ),

    /**
     * 划区 回充 点击断点
     */
    @SerializedName("33")
    Zone_Breakpoint(
        code = 33,
        workModeDesc = "",
        showCleanedType = 2
    ),

    /**
     * 划区清扫完成 进入空闲
     */
    @SerializedName("35")
    Zone_Free(
        code = 35,
        workModeDesc = "设备空闲中",
        showCleanedType = 1,
        isNeedAnimation = false
    ),

    /**
     * 仿真拖地模式中
     */
    @SerializedName("36")
    Mop_Cleaning(
        code = 36,
        workModeDesc = "仿真拖地中",
        showCleanedType = 2
    ),

    /**
     * 点击仿真拖地，点击暂停
     */
    @SerializedName("37")
    Mop_Pause(
        code = 37,
        workModeDesc = "仿真拖地暂停中",
        showCleanedType = 2,
        isNeedAnimation = false
    ),

    /**
     * 仿真拖地完成，回充中
     */
    @SerializedName("38")
    Mop_Complete_Recharge(
        code = 38,
        workModeDesc = "回充中",
        showCleanedType = 2
    ),

    /**
     * 仿真拖地 回充 点击断点
     */
    @SerializedName("39")
    Mop_Breakpoint(
        code = 39,
        workModeDesc = "",
        showCleanedType = 2
    ),

    /**
     * 仿真拖地完成 进入空闲
     */
    @SerializedName("40")
    Mop_Free(
        code = 40,
        workModeDesc = "设备空闲中",
        showCleanedType = 1,
        isNeedAnimation = false
    ),

    /**
     * 探索建图中
     */
    @SerializedName("45")
    Patrol_Cleaning(
        code = 45,
        workModeDesc = "探索建图中",
        showCleanedType = 3
    ),

    /**
     * 点击探索建图，点击暂停
     */
    @SerializedName("46")
    Patrol_Pause(
        code = 46,
        workModeDesc = "探索建图暂停中",
        showCleanedType = 3,
        isNeedAnimation = false
    ),

    /**
     * 探索建图完成，回充中
     */
    @SerializedName("47")
    Patrol_Complete_Recharge(
        code = 47,
        workModeDesc = "回充中",
        showCleanedType = 3
    ),

    /**
     * 探索建图 断点
     */
    @SerializedName("48")
    Patrol_Breakpoint(
        code = 48,
        workModeDesc = "",
        showCleanedType = 3
    ),

    /**
     * 探索建图完成 进入空闲
     */
    @SerializedName("49")
    Patrol_Free(
        code = 49,
        workModeDesc = "设备空闲中",
        showCleanedType = 1,
        isNeedAnimation = false
    ),

    /**
     * 扫地机方案清扫状态
     */
    @SerializedName("100")
    Scheme_Cleaning(
        code = 100,
        workModeDesc = "方案清扫中",
        showCleanedType = 2
    ),

    /**
     * 扫地机用户点击方案清扫中，点击暂停
     */
    @SerializedName("101")
    Scheme_Pause(
        code = 101,
        workModeDesc = "方案清扫暂停中",
        showCleanedType = 2,
        isNeedAnimation = false
    ),

    /**
     * 扫地机方案清扫完成，回充基站中
     */
    @SerializedName("102")
    Scheme_Complete_Recharge(
        code = 102,
        workModeDesc = "回充中",
        showCleanedType = 2
    ),

    /**
     * 扫地机方案清扫扫地机工作模式处于断点
     */
    @SerializedName("103")
    Scheme_Breakpoint(
        code = 103,
        workModeDesc = "",
        showCleanedType = 2
    ),

    /**
     * 扫地机方案清扫完成进入空闲中
     */
    @SerializedName("104")
    Scheme_Free(
        code = 104,
        workModeDesc = "设备空闲中",
        showCleanedType = 1,
        isNeedAnimation = false
    ),

    // 用于表示加载中
    @SerializedName("-1")
    Loading(
        code = -1,
        workModeDesc = "连接设备中",
        showCleanedType = 0,
        isNeedAnimation = true
    );

}

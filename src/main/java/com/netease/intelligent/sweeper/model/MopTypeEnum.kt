package com.netease.intelligent.sweeper.model

// 拖布类型
enum class MopTypeEnum(val value: Int) {

    // 未安装
    Uninstalled(0),

    // 已安装
    Installed(1)
}

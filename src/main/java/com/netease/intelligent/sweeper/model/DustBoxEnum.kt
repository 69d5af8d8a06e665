package com.netease.intelligent.sweeper.model

// 尘盒状态
enum class DustBoxEnum(val value: Int) {

    // 未安装
    None(0),

    // 尘盒
    Dust(1),

    // 水箱
    Water(2),

    // 尘盒水箱二合一
    DustAndWater(3)
}

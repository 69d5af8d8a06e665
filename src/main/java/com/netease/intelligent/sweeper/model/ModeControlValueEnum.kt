package com.netease.intelligent.sweeper.model

enum class ModeControlValueEnum(val value: Int) {
    Stop(0),//暂停指令,兼停止指令
    Start(1),//开始/继续
    Pause(2),//暂停
    FalsePause(3) //假暂停，实际为扫地机不做任何动作指令。
}

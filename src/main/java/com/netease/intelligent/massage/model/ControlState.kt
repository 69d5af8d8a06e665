/*
 * Abstract base for a decoded massage status notification. Its defaults (Stop, Unknown part and
 * mode, strength 0) hold until the fields are set.
 */
package com.netease.intelligent.massage.model

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage

/**
 * 按摩状态：运行状态、部位、模式和强度
 */
abstract class ControlState : TransportNotifyPackage() {

    var state = State.Stop

    var part = Part.Unknown

    var mode = Mode.Unknown

    var strength = 0

    enum class State {
        Stop, Running, PowerOff
    }

    enum class Part {
        Shoulder, Back, Waist, Limb, Unknown
    }

    enum class Mode {
        Auto, Tapping, Press, Knead, TuiNa, Unknown
    }
}

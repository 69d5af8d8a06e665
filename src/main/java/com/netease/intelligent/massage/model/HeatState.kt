/*
 * Models the heat level reported in byte 4 of a notification.
 */
package com.netease.intelligent.massage.model

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage

class HeatState : TransportNotifyPackage() {

    var state = State.Unknown

    enum class State {
        //0/1/2/3/4, 关闭/低热/中热/中高热/预热
        Close,
        Low,
        Middle,
        High,
        Preheat,
        Unknown;

        /**
         * Maps each level back to its wire code. Unknown falls to 0, the same code as Close.
         */
        fun toInt(): Int {
            return when (this) {
                Low -> 1
                Middle -> 2
                High -> 3
                Preheat -> 4
                else -> 0
            }
        }
    }

    override fun fromByteArray(data: ByteArray) {
        // Any byte outside 0x00 to 0x04 becomes Unknown rather than failing.
        state = when (data[4].toInt()) {
            0x01 -> State.Low
            0x02 -> State.Middle
            0x03 -> State.High
            0x04 -> State.Preheat
            0x00 -> State.Close
            else -> State.Unknown
        }
    }
}

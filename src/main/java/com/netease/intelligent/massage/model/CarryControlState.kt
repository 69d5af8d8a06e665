/*
 * Decodes a carry-mode control notification from the single byte at index 1. The values 0x00 and
 * 0xFF are fixed stop and running codes. Any other value is split into a part, a mode and a
 * strength.
 */
package com.netease.intelligent.massage.model

import com.netease.intelligent.base.bluetooth.util.HexUtil

class CarryControlState : ControlState() {

    override fun fromByteArray(data: ByteArray) {
        // The byte is turned into a hex string only to match the two fixed codes. The bit decoding
        // below works on the raw byte.
        when (HexUtil.encodeHexStr(byteArrayOf(data[1]), false)) {
            "00" -> {
                state = ControlState.State.Stop
                part = ControlState.Part.Unknown
                mode = ControlState.Mode.Unknown
                strength = 0
            }
            "FF" -> {
                state = ControlState.State.Running
                part = ControlState.Part.Unknown
                mode = ControlState.Mode.Unknown
                strength = 0
            }
            else -> {
                state = ControlState.State.Running
                // The byte is read unsigned, so the Limb codes (0x80 and above) decode too.
                (data[1].toInt() and 0xFF).ushr(3).let {
                    part = when (it) {
                        in 1..5 -> ControlState.Part.Shoulder
                        in 6..10 -> ControlState.Part.Back
                        in 11..15 -> ControlState.Part.Waist
                        in 16..20 -> ControlState.Part.Limb
                        else -> ControlState.Part.Unknown
                    }
                }
                (data[1].toInt() and 0xFF).ushr(3).mod(5).let {
                    mode = when (it) {
                        0 -> ControlState.Mode.Tapping
                        1 -> ControlState.Mode.Auto
                        2 -> ControlState.Mode.Press
                        3 -> ControlState.Mode.Knead
                        4 -> ControlState.Mode.TuiNa
                        else -> ControlState.Mode.Unknown
                    }
                }
                // The low three bits are the strength, from 0 to 7. For example, 0x3A gives 2.
                strength = (data[1].toInt() and 0x07)
            }
        }
    }
}

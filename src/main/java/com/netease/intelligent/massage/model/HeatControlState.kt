/*
 * Decodes a heat-device control notification from bytes 2, 3 and 4: part, mode and strength. The
 * part byte also carries the stop and power-off codes.
 */
package com.netease.intelligent.massage.model

class HeatControlState : ControlState() {

    override fun fromByteArray(data: ByteArray) {
        // These locals shadow the inherited properties, so the assignments below need this. to
        // reach the fields.
        val part = data[2].toInt()
        val mode = data[3].toInt()
        val strength = data[4].toInt()
        when (part) {
            -1 -> {
                this.state = ControlState.State.Stop
                this.part = ControlState.Part.Unknown
                this.mode = ControlState.Mode.Unknown
                this.strength = 0
            }
            // A part byte of zero means powered off. Both special cases clear the part and mode
            // and set strength to 0.
            0x00 -> {
                this.state = ControlState.State.PowerOff
                this.part = ControlState.Part.Unknown
                this.mode = ControlState.Mode.Unknown
                this.strength = 0
            }
            else -> {
                state = ControlState.State.Running
                this.part = when (part) {
                    0x57 -> ControlState.Part.Waist
                    0x53 -> ControlState.Part.Shoulder
                    0x42 -> ControlState.Part.Back
                    0x4C -> ControlState.Part.Limb
                    else -> ControlState.Part.Unknown
                }
                // The mode codes are matched on byte 3, separately from the part codes, so 0x42
                // means Press here and Back in the part byte.
                this.mode = when (mode) {
                    0x4B -> ControlState.Mode.Tapping
                    0x41 -> ControlState.Mode.Auto
                    0x42 -> ControlState.Mode.Press
                    0x50 -> ControlState.Mode.Knead
                    else -> ControlState.Mode.Unknown
                }
                // The strength is the raw signed byte 4 and is not range-checked.
                this.strength = strength
            }
        }
    }
}

/*
 * Sets the heat timer minute from the payload.
 */
package com.netease.intelligent.massage.model

class HeatTiming : Timing() {
    override fun fromByteArray(data: ByteArray) {
        // Byte 4 is taken as a signed value with no masking.
        minute = data[4].toInt()
    }
}

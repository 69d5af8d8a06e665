/*
 * Sets the carry-mode timer minute from the payload.
 */
package com.netease.intelligent.massage.model

class CarryTiming : Timing() {
    override fun fromByteArray(data: ByteArray) {
        // Only the low four bits are kept, so minute is always between 0 and 15.
        minute = (data[1].toInt() and 0x0F)
    }
}

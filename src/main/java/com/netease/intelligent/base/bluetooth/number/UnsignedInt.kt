/*
 * Holds a 32-bit unsigned value in a Long masked to its low 32 bits. It can be built from an Int,
 * a Long, a decimal string or big-endian bytes, and is written back out as big-endian bytes of any
 * requested width. Addition and subtraction wrap modulo 2^32 because each result goes back through
 * the masking constructor.
 */
package com.netease.intelligent.base.bluetooth.number

import kotlin.text.toLongOrNull

class UnsignedInt : UnsignedNumber {

    /**
     * Always between 0 and 4294967295, since every constructor masks its input.
     */
    private val mValue: Long

    constructor(value: Int) {
        // Masking reinterprets negatives, so -1 becomes 4294967295.
        mValue = value.toLong() and 0xffffffffL
    }

    constructor(value: Long) {
        mValue = value and 0xffffffffL
    }

    constructor(value: String) {
        // A string that does not parse as a Long becomes 0.
        mValue = (value.toLongOrNull() ?: 0L) and 0xffffffffL
    }

    constructor(value: ByteArray) {
        // Offset is the number of zero bytes to prepend, so [01 02] becomes 258; a longer array
        // gives a negative offset, so only its last four bytes are read.
        val offset = 4 - value.size
        val tempArray = ByteArray(4)
        for (index in 0..3) {
            tempArray[index] = if (index < offset) {
                0
            } else {
                value[index - offset]
            }
        }
        // 大端序拼接成无符号整数
        mValue = ((tempArray[0].toLong() and 0xff) shl 24) or
                ((tempArray[1].toLong() and 0xff) shl 16) or
                ((tempArray[2].toLong() and 0xff) shl 8) or
                (tempArray[3].toLong() and 0xff)
    }

    /**
     * 返回非科学计数法字符串
     */
    override fun toString(): String {
        return mValue.toString()
    }

    fun toLong(): Long {
        return mValue
    }

    operator fun plus(other: UnsignedInt): UnsignedInt {
        return UnsignedInt(mValue + other.mValue)
    }

    operator fun minus(other: UnsignedInt): UnsignedInt {
        // Wraps around, so 1 minus 2 gives 4294967295.
        return UnsignedInt(mValue - other.mValue)
    }

    /**
     * @param size 需要转成多少个字节
     */
    override fun toByteArray(size: Int): ByteArray {
        if (size < 0)
            return byteArrayOf()
        val bytes = ByteArray(size)
        // The output is big-endian and takes the low bytes, so 258 gives 00 00 01 02 with size 4
        // and 01 02 with size 2.
        for (index in size - 1 downTo 0) {
            val shift = size - 1 - index
            // Bytes above the fourth are zero because the value fits in 32 bits.
            bytes[index] = if (shift > 3) {
                0
            } else {
                (mValue shr shift * 8 and 0xff).toByte()
            }
        }
        return bytes
    }
}

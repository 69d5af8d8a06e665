/*
 * Holds an unsigned 32-bit value in a Long masked to its low 32 bits, so each constructor and the
 * plus and minus operators wrap modulo 2^32. Values convert between big-endian bytes and numbers
 * through the ByteArray constructor and toByteArray.
 */
package code.solution.bluetooth.number

class UnsignedInt : UnsignedNumber {
    private val mValue: Long

    constructor(value: Int) {
        mValue = value.toLong() and 0xFFFFFFFFL
    }

    constructor(value: Long) {
        mValue = value and 0xFFFFFFFFL
    }

    constructor(value: String) {
        // Non-numeric text gives 0, and "-1" masks to 4294967295.
        mValue = (value.toLongOrNull() ?: 0L) and 0xFFFFFFFFL
    }

    constructor(value: ByteArray) {
        // left-pad to 4 bytes, then combine big-endian
        val value0 = 4 - value.size
        // Inputs longer than four bytes keep only the last four: size 6 reads indices 2 to 5.
        val byteArray = ByteArray(4) { if (it < value0) 0 else value[it - value0] }
        // Example: bytes 01 02 pad to 00 00 01 02, giving 258.
        mValue = (((byteArray[0].toLong() and 0x00FF) shl 24)
                or ((byteArray[1].toLong() and 0x00FF) shl 16)
                or ((byteArray[2].toLong() and 0x00FF) shl 8)
                or ((byteArray[3].toLong() and 0x00FF) shl 0)
                )
    }

    fun toLong(): Long {
        return mValue and 0xFFFFFFFFL
    }

    operator fun plus(other: UnsignedInt) = UnsignedInt(mValue + other.mValue)

    /**
     * Wraps like the constructors: 1 minus 2 gives 4294967295.
     */
    operator fun minus(other: UnsignedInt) = UnsignedInt(mValue - other.mValue)

    override fun toByteArray(size: Int): ByteArray {
        if (size < 0) {
            // Returns early because ByteArray throws on a negative size.
            return ByteArray(0)
        }
        // The low bytes, big-endian: 5 gives 00 05 with size 2; bytes past the fourth from the
        // end stay zero.
        val byteArray = ByteArray(size) {
            val shift = size - 1 - it
            if (shift <= 3) (mValue shr (shift * 8) and 0x00FF).toByte() else 0
        }
        return byteArray
    }

    override fun toString(): String {
        return "$mValue"
    }
}

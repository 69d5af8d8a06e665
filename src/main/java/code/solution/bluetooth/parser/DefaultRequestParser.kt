/*
 * Encodes a value into exactly length big-endian bytes, picking a branch by runtime type. Unsigned
 * numbers encode themselves, other numbers are shifted out, byte arrays are cut or zero-padded,
 * and any other type throws IllegalArgumentException.
 */
package code.solution.bluetooth.parser

import code.solution.bluetooth.number.UnsignedNumber

open class DefaultRequestParser : RequestParser() {
    override fun parse(target: Any, length: Int): List<Byte> {
        val result = arrayListOf<Byte>()
        when (target) {
            is UnsignedNumber -> {
                result.addAll(target.toByteArray(length).toList())
            }
            is Number -> {
                // Each slot takes the byte shifted down by its distance from the end: 258 with
                // length 2 gives 01 02, and with length 1 gives just 02.
                val array: Array<Byte> = Array(length) { (target.toLong() shr ((length - it - 1) * 8)).toByte() }
                result.addAll(array.toList())
            }
            is Byte -> {
                val array: Array<Byte> = Array(length) { if (it == length - 1) target else 0 }
                result.addAll(array.toList())
            }
            is ByteArray -> {
                val needSize = target.size
                if (needSize > length) {
                    // Keeps the last length bytes, so [1, 2, 3] with length 2 gives [2, 3].
                    result.addAll(target.toList().subList(needSize - length, needSize))
                } else {
                    // left-pad with zeros up to the requested length
                    repeat(length - needSize) { result.add(0) }
                    result.addAll(target.toList())
                }
            }
            else -> {
                throw IllegalArgumentException("unable to translate ${target::class.simpleName}")
            }
        }
        return result
    }
}

/*
 * Base for unsigned values that encode themselves into a byte array of a chosen size.
 */
package code.solution.bluetooth.number

abstract class UnsignedNumber {
    abstract fun toByteArray(size: Int): ByteArray
}

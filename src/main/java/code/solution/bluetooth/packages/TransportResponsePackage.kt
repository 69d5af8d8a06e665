/*
 * Base for a response package that fills itself from raw bytes.
 */
package code.solution.bluetooth.packages

abstract class TransportResponsePackage {
    abstract fun fromByteArray(data: ByteArray)
}

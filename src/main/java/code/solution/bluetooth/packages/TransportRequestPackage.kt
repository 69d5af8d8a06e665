/*
 * Contract for a request package that serializes itself to bytes.
 */
package code.solution.bluetooth.packages

interface TransportRequestPackage {
    fun toByteArray(): ByteArray
}

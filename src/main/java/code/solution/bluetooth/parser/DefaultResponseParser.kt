/*
 * Default response parser that throws BleException on every call, so a subclass must override
 * parse.
 */
package code.solution.bluetooth.parser

import code.solution.bluetooth.exception.BleException
import code.solution.bluetooth.packages.TransportResponsePackage

open class DefaultResponseParser : ResponseParser() {
    override fun parse(data: List<Byte>): List<TransportResponsePackage> {
        throw BleException("必须要提供NotifyDataParser类")
    }
}

/*
 * Base for decoding a received byte list into response packages.
 */
package code.solution.bluetooth.parser

import code.solution.bluetooth.packages.TransportResponsePackage

abstract class ResponseParser {
    abstract fun parse(data: List<Byte>): List<TransportResponsePackage>
}

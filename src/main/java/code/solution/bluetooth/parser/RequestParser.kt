/*
 * Base request encoder: parse makes fixed-length bytes, and onPostParse returns its list
 * unchanged.
 */
package code.solution.bluetooth.parser

abstract class RequestParser {

    abstract fun parse(target: Any, length: Int): List<Byte>

    open fun onPostParse(dataList: ArrayList<Byte>): ArrayList<Byte> {
        return dataList
    }
}

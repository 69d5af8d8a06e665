/*
 * Open base runtime exception that exposes its message as errorMsg.
 */
package code.solution.bluetooth.exception

open class BleException(val errorMsg: String? = null) : RuntimeException(errorMsg)

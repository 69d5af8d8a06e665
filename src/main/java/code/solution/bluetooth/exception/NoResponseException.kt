package code.solution.bluetooth.exception

/**
 * 协处理器无数据回执
 */
class NoResponseException(errorMsg: String? = null) : BleException(errorMsg)

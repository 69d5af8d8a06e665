package code.solution.bluetooth.exception

/**
 * 读协处理器失败
 */
class ReadFailException(errorMsg: String? = null) : BleException(errorMsg)

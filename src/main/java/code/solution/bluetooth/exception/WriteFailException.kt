package code.solution.bluetooth.exception

/**
 * 保存传输包失败
 */
class WriteFailException(errorMsg: String? = null) : BleException(errorMsg)

package code.solution.bluetooth.exception

/**
 * 通信通道断开链接
 */
class DisconnectException(errorMsg: String? = null) : BleException(errorMsg)

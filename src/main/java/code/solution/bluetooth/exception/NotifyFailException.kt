package code.solution.bluetooth.exception

/**
 * 打开NOTIFY特征值失败
 */
class NotifyFailException(errorMsg: String? = null) : BleException(errorMsg)

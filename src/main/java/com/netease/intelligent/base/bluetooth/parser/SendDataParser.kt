package com.netease.intelligent.base.bluetooth.parser

/**
 * ### 发送数据的解析基类，可以自己根据协议来实现
 */
abstract class SendDataParser {

    /**
     * ### 将对象解析出来的二进制数据进行二次处理，例如增加包头尾处理
     */
    open fun onPostParse(dataList: ArrayList<Byte>): ArrayList<Byte> {
        // The default passes the list through unchanged, so no framing is added unless overridden.
        return dataList
    }

    /**
     * ### 将 Java Poko 对象转成 List<Byte>
     * @param target 需要转的 Poko 对象或者标准的二进制数组
     * @param length 占用的字节数
     * @return 返回一个大端序的 List<Byte>
     */
    abstract fun parse(target: Any, length: Int): List<Byte>
}

package com.netease.intelligent.base.bluetooth.parser

import com.netease.intelligent.base.bluetooth.exception.BleException
import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage

/**
 * ### NotifyData 默认的解析器，不实现任何功能，使用的时候必须要自己提供
 */
open class DefaultNotifyDataParser : NotifyDataParser() {

    /**
     * ### 将 List<Byte> 里的字节
     * @param data 传进来的数据，可以拆分成多个包，因为有些 Android 设备在接收数据的时候会拆分数据
     * @return 返回一个数据包列表
     */
    override fun parse(data: List<Byte>): List<TransportNotifyPackage> {
        // This throws on every call, so a subclass must override parse before any notify data can
        // be handled.
        throw BleException("必须要提供NotifyDataParser类")
    }
}

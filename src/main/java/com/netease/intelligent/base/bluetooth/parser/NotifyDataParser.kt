package com.netease.intelligent.base.bluetooth.parser

import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage

/**
 * ### 接收数据的解析基类，可以自己根据协议来实现
 */
abstract class NotifyDataParser {

    /**
     * ### 将 List<Byte> 里的字节
     * @param data 传进来的数据，可以拆分成多个包，因为有些 Android 设备在接收数据的时候会拆分数据
     * @return 返回一个数据包列表
     */
    abstract fun parse(data: List<Byte>): List<TransportNotifyPackage>
}

/*
 * Base for received packages, which fill their own state from raw bytes.
 */
package com.netease.intelligent.base.bluetooth.packages

/**
 * ### 承载数据包的基类
 */
abstract class TransportNotifyPackage {

    abstract fun fromByteArray(data: ByteArray)
}

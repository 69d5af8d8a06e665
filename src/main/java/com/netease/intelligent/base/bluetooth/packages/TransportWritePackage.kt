/*
 * Contract for outgoing packages that encode themselves into a byte array.
 */
package com.netease.intelligent.base.bluetooth.packages

/**
 * ### 承载数据包的基类
 */
interface TransportWritePackage {

    fun toByteArray(): ByteArray
}

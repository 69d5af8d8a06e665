/*
 * Base type for unsigned values that serialize to a chosen byte count.
 */
package com.netease.intelligent.base.bluetooth.number

/**
 * ### 无符号数字接口
 */
abstract class UnsignedNumber {

    abstract fun toByteArray(size: Int): ByteArray
}

package com.netease.intelligent.scales.modules.bluetooth.`object`

/**
 *    传输中的body
 */
interface TransportObject {
}

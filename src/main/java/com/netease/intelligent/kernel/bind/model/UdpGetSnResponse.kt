/*
 * Holds a device's cpuId and productSign parsed from a UDP reply.
 */
package com.netease.intelligent.kernel.bind.model

class UdpGetSnResponse (
    var cpuId: String,
    var productSign: String
)

/*
 * Envelope for one UDP message; timeStamp defaults to current Unix seconds.
 */
package com.netease.intelligent.kernel.bind.model

class UdpModel (
    var cmdId: Int,
    var ver: Int,
    var cryptoType: Int,
    var timeStamp: Long = System.currentTimeMillis() / 1000,
    var msgContent: String?){
}

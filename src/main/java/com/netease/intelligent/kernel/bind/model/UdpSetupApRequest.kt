/*
 * The ssid and passwd for AP setup; gbkssid and gbkpasswd may be null.
 */
package com.netease.intelligent.kernel.bind.model

class UdpSetupApRequest (
    var ssid: String,
    var passwd: String,
    var gbkssid: String?,
    var gbkpasswd: String?)

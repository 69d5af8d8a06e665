/*
 * Component descriptor returning the name QRCode and a QRCodeLife class path as its life string.
 */
package com.netease.intelligent.components.qrcode

import com.netease.intelligent.components.Component

class QRCode : Component() {
    override fun life(): String {
        return "com.netease.intelligent.qrcode.api.QRCodeLife"
    }

    override fun name(): String {
        return "QRCode"
    }
}

/*
 * Component lifecycle hook for QR codes; its only work is registering QRCodeApiImpl as the
 * QRCodeApi during initialization.
 */
package com.netease.intelligent.qrcode.api

import com.netease.intelligent.components.qrcode.QRCodeApi
import com.netease.intelligent.hub.ComponentLife

class QRCodeLife : ComponentLife() {

    override fun onDepend() {
    }

    override fun onInitialize() {
        registerApi(QRCodeApi::class, QRCodeApiImpl())
    }

    override fun onExecute() {
    }

    override fun onDestroy() {
    }

}

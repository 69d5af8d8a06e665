package com.netease.intelligent.verify.common.api

import com.netease.intelligent.components.verify.VerifyApi
import com.netease.intelligent.hub.ComponentLife

class VerifyLife : ComponentLife() {

    override fun onInitialize() {
        registerApi(VerifyApi::class, VerifyApiImpl())
    }

    override fun onDepend() {
    }

    override fun onExecute() {
    }

    override fun onDestroy() {
    }
}

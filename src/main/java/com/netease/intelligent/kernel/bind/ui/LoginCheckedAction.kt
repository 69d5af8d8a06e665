/*
 * Runs once the login check passes and asks the owner to bind through Aliyun with a product key,
 * device name and token.
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.alink.business.devicecenter.api.discovery.GetTokenResult

internal class LoginCheckedAction(
    val parent: TokenGetListener,
    private val result: GetTokenResult
) : () -> Unit {

    override fun invoke() {
        // A null mProduct yields an empty product key rather than aborting.
        parent.parent.parent.parent.parent.bindByAli(parent.parent.parent.parent.parent.mProduct?.platformProductKey ?: "",
            parent.parent.device.deviceName, result.token, LoginSuccessAction(this), LoginFailAction(this))
    }

}

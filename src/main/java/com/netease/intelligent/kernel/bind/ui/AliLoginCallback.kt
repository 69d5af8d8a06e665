/*
 * Adapts the Aliyun login callback to two plain lambdas; the failure code and message are dropped
 * before onFailed runs.
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.iot.aep.sdk.login.ILoginCallback

class AliLoginCallback(private val onSuccess: () -> Unit, private val onFailed: () -> Unit) : ILoginCallback {

    override fun onLoginSuccess() = onSuccess()

    override fun onLoginFailed(code: Int, message: String?) = onFailed()
}

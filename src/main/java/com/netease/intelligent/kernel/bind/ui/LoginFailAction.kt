/*
 * Ends the token stream with SetupNetworkFailException(-1) when the Aliyun bind reports failure.
 */
package com.netease.intelligent.kernel.bind.ui

import com.netease.intelligent.kernel.bind.util.SetupNetworkFailException

internal class LoginFailAction(
    private val parent: LoginCheckedAction
) : () -> Unit {

    override fun invoke() {
        parent.parent.emitter.onError(SetupNetworkFailException(-1))
    }

}

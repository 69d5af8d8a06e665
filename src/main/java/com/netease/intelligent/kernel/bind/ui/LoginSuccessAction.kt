/*
 * Emits TokenSubscriber's original DeviceInfo once the Aliyun bind succeeds.
 */
package com.netease.intelligent.kernel.bind.ui

internal class LoginSuccessAction(
    private val parent: LoginCheckedAction
) : () -> Unit {

    override fun invoke() {
        parent.parent.emitter.onNext(parent.parent.parent.device)
    }

}

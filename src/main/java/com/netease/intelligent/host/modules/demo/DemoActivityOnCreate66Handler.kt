/*
 * Receives a VerifyApi.VerifyEvent and does nothing with it, so events routed here are dropped.
 */
package com.netease.intelligent.host.modules.demo

import com.netease.intelligent.components.verify.VerifyApi

internal object DemoActivityOnCreate66Handler : Function1<VerifyApi.VerifyEvent, Unit> {
    override fun invoke(it: VerifyApi.VerifyEvent) {
    }
}

/*
 * A do-nothing action usable wherever a no-argument callback is expected.
 */
package com.netease.intelligent.massage.modules.home

internal object ConnectDeviceNoop : () -> Unit {
    override fun invoke() = Unit
}

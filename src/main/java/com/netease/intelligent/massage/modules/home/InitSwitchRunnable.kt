/*
 * When run, unchecks mHeatSwitch reached through the listener's outer reference.
 */
package com.netease.intelligent.massage.modules.home

internal class InitSwitchRunnable(private val outer: InitSwitchListener) : Runnable {
    override fun run() {
        outer.outer.mHeatSwitch.isChecked = false
    }
}

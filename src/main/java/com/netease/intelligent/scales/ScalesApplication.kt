/*
 * Application for the scales app that runs the base synchronous init and then installs the Scales
 * component into the Hub.
 */
package com.netease.intelligent.scales

import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.scales.Scales
import com.netease.intelligent.hub.Hub

class ScalesApplication : IntelligentApplication() {

    override fun syncInit(processName: String?) {
        super.syncInit(processName)
        Hub.install(Scales::class)
    }
}

/*
 * Registers the Sweeper component with Hub during synchronous application initialization, after
 * the base class's own setup has run.
 */
package com.netease.intelligent.sweeper

import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.sweeper.Sweeper
import com.netease.intelligent.hub.Hub

class SweeperApplication : IntelligentApplication() {
    override fun syncInit(processName: String?) {
        super.syncInit(processName)

        Hub.install(Sweeper::class)
    }
}

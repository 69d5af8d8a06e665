/*
 * Extends IntelligentApplication's startup only in the main process: sync init installs the hub
 * with Host and then configures the host component, and async init starts HostService. Other
 * processes get just the base class setup.
 */
package com.netease.intelligent.host

import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.MainProcessHandler
import com.netease.intelligent.components.host.Host
import com.netease.intelligent.host.config.HostConfig
import com.netease.intelligent.hub.Hub

class HostApplication : IntelligentApplication() {

    override fun syncInit(processName: String?) {
        super.syncInit(processName)
        if (MainProcessHandler.isMainProcess(processName)) {
            // 安装hub
            Hub.install(Host::class)
            // 宿主组件配置初始化
            HostConfig.init(this)
        }
    }

    override fun asyncInit(processName: String?) {
        super.asyncInit(processName)
        if (MainProcessHandler.isMainProcess(processName)) {
            // 宿主平台
            HostService.start(this)
        }
    }

}

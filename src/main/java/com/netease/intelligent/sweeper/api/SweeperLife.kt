/*
 * Hooks the sweeper component into the Hub lifecycle. It declares a dependency on Kernel and
 * registers SweeperApiImpl as the SweeperApi service. When the component runs, it opens the login
 * page if no user is logged in, and on destroy it releases SweeperManager.
 */
package com.netease.intelligent.sweeper.api

import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.kernel.Kernel
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.components.sweeper.SweeperApi
import com.netease.intelligent.hub.ComponentLife
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.sweeper.modules.util.SweeperManager

class SweeperLife : ComponentLife() {

    override fun onDepend() {
        // 组件所依赖的组件
        depend(Kernel::class)
    }

    override fun onInitialize() {
        // 注册组件对外提供的服务
        registerApi(SweeperApi::class, SweeperApiImpl())
    }

    override fun onExecute() {
        val context = IntelligentApplication.INSTANCE
        // 如果没有登录，就打开登录页
        if (!Auth.isLogin(context)) {
            // Login is requested through KernelApi, which is served by the Kernel component
            // declared as a dependency.
            Hub.api(KernelApi::class).showLogin(context)
        }
    }

    override fun onDestroy() {
        SweeperManager.get().onDestroy()
    }
}

/*
 * Connects the massage component to the hub lifecycle. It declares a dependency on Kernel,
 * registers a MassageApiImpl under MassageApi, and clears MassageManager on destroy.
 */
package com.netease.intelligent.massage.api

import com.netease.intelligent.components.ComponentApi
import com.netease.intelligent.components.kernel.Kernel
import com.netease.intelligent.components.massage.MassageApi
import com.netease.intelligent.hub.ComponentLife
import com.netease.intelligent.massage.manager.MassageManager

/**
 *  按摩组件生命周期
 */
class MassageLife : ComponentLife() {

    override fun onDepend() {
        // 依赖核心模块
        depend(Kernel::class)
    }

    /**
     * This registration is how other components reach MassageEntry through the MassageApi
     * interface.
     */
    override fun onInitialize() {
        // 注册接口实现类
        registerApi(MassageApi::class, MassageApiImpl() as ComponentApi)
    }

    override fun onExecute() {
        // 可忽略
    }

    override fun onDestroy() {
        // 清理
        MassageManager.clear()
    }

}

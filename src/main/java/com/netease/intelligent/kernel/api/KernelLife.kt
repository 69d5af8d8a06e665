/*
 * Hooks the kernel component into the hub lifecycle. onInitialize registers the KernelApi and
 * KernelUserApi implementations. onExecute opens the ObjectBox store, loads Config and then
 * validates the saved login, in that order. onDestroy closes EquipStatusPresenter.
 */
package com.netease.intelligent.kernel.api

import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.kernel.KernelApi
import com.netease.intelligent.components.kernel.KernelUserApi
import com.netease.intelligent.hub.ComponentLife
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.config.Config
import com.netease.intelligent.kernel.presenter.EquipStatusPresenter
import com.netease.intelligent.kernel.store.database.BaseObjectBoxService

class KernelLife : ComponentLife() {

    /**
     * Declares no dependencies on other components.
     */
    override fun onDepend() {}

    override fun onInitialize() {
        registerApi(KernelApi::class, KernelApiImpl())
        registerApi(KernelUserApi::class, KernelUserApiImpl())
    }

    override fun onExecute() {
        BaseObjectBoxService.init(IntelligentApplication.INSTANCE)
        Config.init(IntelligentApplication.INSTANCE)
        Auth.validate(IntelligentApplication.INSTANCE)
    }

    override fun onDestroy() {
        EquipStatusPresenter.close()
    }

}

/*
 * Lifecycle hooks for the hybrid component. It declares a dependency on Kernel and registers the
 * HybridApi implementation during initialisation. On execution it starts the Tuya component at
 * once if the HAS_SHOW_PROTOCOL flag is already stored. Otherwise it waits for PrivacyLiveData to
 * emit true.
 */
package com.netease.intelligent.hybrid.api

import android.content.Context
import androidx.lifecycle.Observer
import code.solution.base.CustomContext
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.PrivacyLiveData
import com.netease.intelligent.components.hybrid.HybridApi
import com.netease.intelligent.components.kernel.Kernel
import com.netease.intelligent.hub.ComponentLife
import com.netease.intelligent.hybrid.tuya.TuyaManager
import com.netease.intelligent.kernel.bind.util.TuyaManagerProxy

class HybridLife : ComponentLife() {
    override fun onDepend() {
        depend(Kernel::class)
    }

    override fun onInitialize() {
        registerApi(HybridApi::class, HybridApiImpl())
    }

    override fun onExecute() {
        val context = IntelligentApplication.INSTANCE
        // Wraps the application instance so SharedPrefsManager can be obtained through the
        // CustomContext interface.
        val customContext = object : CustomContext {
            override fun getAppContext(): Context {
                return context
            }
        }
        if (SharedPrefsManager.getInstance(customContext).getBooleanFiled("HAS_SHOW_PROTOCOL")) {
            initTuya(context)
        } else {
            PrivacyLiveData.observeForever(object : Observer<Boolean> {
                override fun onChanged(b: Boolean?) {
                    // Each true emission calls initTuya, and false emissions do nothing.
                    if (b!!) {
                        initTuya(context)
                    }
                }
            })
        }
    }

    override fun onDestroy() {

    }

    fun initTuya(context: IntelligentApplication) {
        // 初始化涂鸦组件
        TuyaManager.init(context)
        // The manager is handed to the proxy only after its init has run.
        TuyaManagerProxy.setRealObject(TuyaManager)
    }
}

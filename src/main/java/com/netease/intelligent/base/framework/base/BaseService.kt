/*
 * Gives services a LifecycleOwner whose registry follows onCreate and onDestroy, so observers see
 * only the created and destroyed states, never started or resumed.
 */
package com.netease.intelligent.base.framework.base

import android.app.Service
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

abstract class BaseService : Service() {
    private val mLifecycleOwner = object : LifecycleOwner {
        override fun getLifecycle(): Lifecycle {
            return mLifecycleRegistry
        }
    }
    /**
     * Declared after mLifecycleOwner because the registry is constructed from it.
     */
    private val mLifecycleRegistry: LifecycleRegistry = LifecycleRegistry(mLifecycleOwner)

    fun getLife(): LifecycleOwner {
        return mLifecycleOwner
    }

    /**
     * The JVM name lifeOwner avoids a clash with getLife().
     */
    @get:JvmName("lifeOwner")
    val life: LifecycleOwner get() = getLife()

    override fun onCreate() {
        super.onCreate()
        dispatchLifecycle(Lifecycle.Event.ON_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        dispatchLifecycle(Lifecycle.Event.ON_DESTROY)
    }

    private fun dispatchLifecycle(event: Lifecycle.Event) {
        mLifecycleRegistry.handleLifecycleEvent(event)
    }

}

/*
 * Base for components: subclasses implement four lifecycle hooks and call the protected helpers to
 * declare the component classes they depend on and to publish API implementations, both kept in
 * lists read back internally.
 */
package com.netease.intelligent.hub

import com.netease.intelligent.components.Component
import com.netease.intelligent.components.ComponentApi
import kotlin.reflect.KClass

abstract class ComponentLife  {

    abstract fun onInitialize()

    abstract fun onDepend()

    abstract fun onExecute()

    abstract fun onDestroy()

    private val dependList = ArrayList<KClass<out Component>>()
    private val registerApiList = ArrayList<KClass<out ComponentApi>>()

    protected fun <T : Component> depend(componentClazz: KClass<T>) {
        dependList.add(componentClazz)
    }

    /**
     * Registers with Hub first, then records the class for getRegisterApi.
     */
    protected fun <T : ComponentApi> registerApi(apiClazz: KClass<out T>, apiImpl: T) {
        Hub.registerApi(apiClazz, apiImpl)
        registerApiList.add(apiClazz)
    }

    internal fun getDepend(): List<KClass<out Component>> = dependList
    internal fun getRegisterApi(): List<KClass<out ComponentApi>> = registerApiList

}

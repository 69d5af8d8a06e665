/*
 * Keeps a process-wide registry of installed components and of published API implementations.
 * Components are found by class, or by a name resolved under a manifest package, and are created
 * reflectively. When a component names a lifecycle class, its dependencies are installed first,
 * then it is initialized and executed. Each installed entry carries a reference count: dependents
 * increment it, and uninstalling decrements it. Only at zero is the component torn down, along
 * with its registered APIs and its own dependencies. A shared waiting list tracks the chain of
 * installs in progress so dependency cycles can be detected.
 */
package com.netease.intelligent.hub

import com.netease.intelligent.base.util.L
import com.netease.intelligent.components.Component
import com.netease.intelligent.components.ComponentApi
import java.util.Locale
import kotlin.TypeCastException
import kotlin.reflect.KClass
import kotlin.reflect.full.primaryConstructor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object Hub {
    private const val TAG = "HUB_TAG"

    /**
     * Installed entries in install order; a component is appended only after its dependencies, so
     * they come before it.
     */
    private val mInstalledComponentList = ArrayList<InstalledComponent>()
    private val mRegisteredApiList = ArrayList<RegisteredApi>()

    /**
     * Classes whose install is in progress, outermost first; entries left by an install that threw
     * stay here until the next top-level install clears them.
     */
    private val waitingInstallComponentList = ArrayList<KClass<out Component>>()

    val installComponents: List<KClass<out Component>>
        get() = ArrayList(mInstalledComponentList).map { it.clazz }

    fun isInstalled(componentClazz: KClass<out Component>) =
        mInstalledComponentList.any {
            it.clazz == componentClazz
        }

    fun isInstalled(componentName: String) =
        mInstalledComponentList.any {
            it.clazz.simpleName.equals(componentName, true)
        }

    @Synchronized
    fun install(componentName: String) {
        // An empty name fails here, because its first character is read before any lookup.
        val lowerCaseCompName = componentName.lowercase(Locale.getDefault())
        // The capitalized form is used when no class matches the name as given
        val upperCaseCompName = lowerCaseCompName.replaceRange(
            0, 1, lowerCaseCompName[0].uppercaseChar().toString()
        )
        // Looks up a class in the manifest package named exactly as passed, then falls back to the
        // capitalized form.
        val compClazzName = "${Hub::class.qualifiedName}.manifest.$componentName"
        // For "AUDIO" this tries com.netease.intelligent.hub.Hub.manifest.AUDIO, then
        // ...manifest.Audio; if neither exists, the second lookup's ComponentException propagates.
        install(
            try {
                getClass<Component>(compClazzName)
            } catch (e: ComponentException) {
                getClass<Component>("${Hub::class.qualifiedName}.manifest.$upperCaseCompName")
            }
        )
    }

    @Synchronized
    fun install(componentClazz: KClass<out Component>) {
        if (isInstalled(componentClazz)) {
            return
        }
        // Clears entries left by an earlier install that threw, so they are not mistaken for a
        // cycle.
        waitingInstallComponentList.clear()
        installComponent(componentClazz)
    }

    /**
     * Does nothing if the class is not installed; otherwise one reference is released.
     */
    fun uninstall(componentClazz: KClass<out Component>) {
        mInstalledComponentList
            .find { it.clazz == componentClazz }?.let(::uninstallComponent)
    }

    fun uninstall(componentName: String) {
        mInstalledComponentList
            .find { it.clazz.simpleName.equals(componentName, true) }?.let(::uninstallComponent)
    }

    fun isRegistered(apiClazz: KClass<out ComponentApi>) =
        mRegisteredApiList.any { it.clazz == apiClazz }

    /**
     * [T] 需要为实现 [ComponentApi] 的接口 [KClass]
     * 如果提供实现类 [KClass] 将会报错
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(ComponentApiException::class)
    fun <T : ComponentApi> api(apiClazz: KClass<out T>) = if (isRegistered(apiClazz)) {
        // Keys are compared by exact class, so only the class used at registration finds the
        // implementation.
        mRegisteredApiList.first { it.clazz == apiClazz }.api as T
    } else {
        throw ComponentApiException("未注册 ${apiClazz.qualifiedName}")
    }

    inline fun <reified T : ComponentApi> api(): T = api(T::class)

    inline fun <reified T : Component> install() = install(T::class)

    inline fun <reified T : Component> isInstalled() = isInstalled(T::class)

    internal fun <T : ComponentApi> registerApi(apiClazz: KClass<out T>, apiImpl: T) {
        // Each API class may be registered once; a second registration throws rather than
        // replacing the first.
        if (isRegistered(apiClazz)) {
            throw ComponentApiException("${apiClazz.qualifiedName} 已被注册")
        }
        mRegisteredApiList.add(RegisteredApi(apiClazz, apiImpl))
    }

    internal fun <T : ComponentApi> unregisterApi(apiClazz: KClass<out T>) {
        mRegisteredApiList.removeAll { it.clazz == apiClazz }
    }

    @Throws(LoopDependException::class)
    private fun installComponent(componentClazz: KClass<out Component>) {
        // Meeting a class already on the waiting chain means a cycle. With A depending on B and B
        // on A, the chain is [A, B] when A recurs, and the message names A, the chain's first
        // entry.
        if (waitingInstallComponentList.any { it == componentClazz }) {
            throw LoopDependException("${waitingInstallComponentList.first()}依赖循环")
        }
        waitingInstallComponentList.add(componentClazz)
        val component = getComponent(componentClazz)
        // life() yields a lifecycle class name; without one, the component is recorded with no
        // dependencies or callbacks.
        val componentLife = component.life()?.let { getComponentLife(it) }
        if (componentLife != null) {
            componentLife.onDepend()
            componentLife.getDepend().forEach {
                // An already installed dependency gains a reference, e.g. from 1 to 2; a missing
                // one is installed recursively and starts at 1.
                val registeredClazz = mInstalledComponentList.firstOrNull { r -> r.clazz == it }
                    ?: return@forEach installComponent(it)
                registeredClazz.referenceCount++
            }
            componentLife.onInitialize()
            // onExecute runs in a coroutine on the main dispatcher, so it may run after install
            // has returned.
            CoroutineScope(Dispatchers.Main).launch {
                componentLife.onExecute()
            }
        }
        mInstalledComponentList.add(
            InstalledComponent(
                componentClazz,
                component,
                componentLife,
                1
            )
        )
        waitingInstallComponentList.remove(componentClazz)
        L.debug(TAG, "install ${componentClazz.simpleName}")
    }

    private fun uninstallComponent(installedComponent: InstalledComponent) {
        // A count of 2 drops to 1 and the component stays; only reaching 0 destroys it.
        installedComponent.referenceCount--
        if (installedComponent.referenceCount <= 0) {
            installedComponent.life?.let {
                it.onDestroy()
                it.getRegisterApi().forEach { api -> unregisterApi(api) }
                // Releases one reference on each installed dependency, which may cascade into
                // further uninstalls.
                it.getDepend().forEach { depend ->
                    mInstalledComponentList.firstOrNull { set -> set.clazz == depend }?.let {
                            set -> uninstallComponent(set)
                    }
                }
            }
            mInstalledComponentList.remove(installedComponent)
            L.debug(TAG, "uninstall ${installedComponent.clazz.simpleName}")
        }
    }
    private fun getComponent(clazz: KClass<out Component>): Component = clazz.getInstance()

    private fun getComponentApi(clazzName: String): ComponentApi =
        getClass<ComponentApi>(clazzName).getInstance()

    private fun getComponentLife(clazzName: String): ComponentLife =
        getClass<ComponentLife>(clazzName).getInstance()

    @Suppress("UNCHECKED_CAST")
    @Throws(ComponentException::class)
    private fun <T : Any> getClass(clazzName: String): KClass<T> = try {
        Class.forName(clazzName).kotlin as KClass<T>
    } catch (e: ClassNotFoundException) {
        throw ComponentException("未找到 $clazzName")
    } catch (e: TypeCastException) {
        throw ComponentException("无法构造 $clazzName")
    }

    @Throws(ComponentException::class)
    private fun <T : Any> KClass<T>.getInstance(): T {
        // Kotlin object declarations are returned as their single instance; other classes need a
        // primary constructor with no parameters.
        objectInstance?.let { return it }
        val constructor = primaryConstructor
        if (constructor == null || constructor.parameters.isNotEmpty()) {
            throw ComponentException("无法构造 $qualifiedName")
        }
        return constructor.call()
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(ComponentException::class)
    private fun <T : Any> KClass<T>.getInstance(vararg args: Any?): T {
        objectInstance?.let { return it }
        // Expects the first argument to be an array with at least three elements, passed in order
        // to the primary constructor.
        val params = args[0] as Array<Any>
        val constructor = primaryConstructor ?: throw ComponentException("无法构造 $qualifiedName")
        return constructor.call(
            params[0],
            params[1],
            params[2]
        )
    }

    /**
     * referenceCount is 1 from the install that created the entry, plus one for each dependent
     * that found it already installed.
     */
    private data class InstalledComponent(
        val clazz: KClass<out Component>,
        val component: Component,
        val life: ComponentLife?,
        var referenceCount: Int = 0
    )
    private data class RegisteredApi(val clazz: KClass<out ComponentApi>, val api: ComponentApi)
}

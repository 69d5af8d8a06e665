/*
 * Installs components into Hub and remembers only the classes it installed itself, so uninstallAll
 * removes those and leaves components installed elsewhere untouched.
 */
package com.netease.intelligent.host.modules

import com.netease.intelligent.components.Component
import com.netease.intelligent.hub.Hub

import java.util.LinkedList

import kotlin.reflect.KClass

object EquipComponentManager {
    private val componentList = LinkedList<KClass<out Component>>()

    fun install(clazz: KClass<out Component>) {
        if (!Hub.isInstalled(clazz)) {
            Hub.install(clazz)
            componentList.add(clazz)
        }
    }

    /**
     * Each class is checked again before uninstalling, since it may already have been removed
     * elsewhere; the list is then cleared so later installs start fresh.
     */
    fun uninstallAll() {
        for (kc in componentList) {
            if (Hub.isInstalled(kc)) {
                Hub.uninstall(kc)
            }
        }

        componentList.clear()
    }
}

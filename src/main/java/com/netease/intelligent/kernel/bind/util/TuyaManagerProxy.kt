/*
 * Forwards calls by name, through Kotlin reflection, to an object set with setRealObject; until
 * one is set, every call does nothing.
 */
package com.netease.intelligent.kernel.bind.util

import kotlin.reflect.full.declaredFunctions
import kotlin.reflect.full.functions

object TuyaManagerProxy {

    private var mObject: Any? = null

    fun setRealObject(aObject: Any) {
        mObject = aObject
    }

    fun ensureLoginAndHome(callback: ((success: Boolean, homeId: Long) -> Unit)? = null) {
        call("ensureLoginAndHome", callback)
    }

    fun removeSharedDevice(equipSN: String, onSuccess: (() -> Unit)? = null, onError: ((errorCode: String, errorMsg: String) -> Unit)? = null) {
        call("removeSharedDevice",  equipSN, onSuccess, onError)
    }

    fun resetFactory(equipSN: String, onSuccess: (() -> Unit)? = null, onError: ((errorCode: String, errorMsg: String) -> Unit)? = null) {
        call("resetFactory",  equipSN, onSuccess, onError)
    }

    private fun call(name: String, vararg args: Any?) {
        // Arguments pass through as given, nulls included, so the target's parameters must match
        // in count and type or call throws.
        mObject?.let { aObject ->
            aObject::class.also {
                // The first function with a matching name wins, searching member functions first
                // and then declared ones; return stops after one call, and with no match nothing
                // is called.
                it.functions.find { func ->
                    func.name == name
                }?.let {func ->
                    func.call(aObject, *args)
                    return
                }
                it.declaredFunctions.find { func ->
                    func.name == name
                }?.let {func ->
                    func.call(aObject, *args)
                    return
                }
            }
        }
    }

}

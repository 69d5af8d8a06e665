/*
 * Completion action that invokes the callback if present, else does nothing.
 */
package com.netease.intelligent.massage.modules.home

import io.reactivex.functions.Action

internal class CountDownComplete(private val completeCallback: (() -> Unit)?) : Action {
    override fun run() = completeCallback?.invoke() ?: Unit
}

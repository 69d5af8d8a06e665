/*
 * Supplies a new, empty mutable list of CleanScheme on every invocation, acting as a factory.
 */
package com.netease.intelligent.sweeper.modules.setting

import com.netease.intelligent.sweeper.model.CleanScheme

// 定时 scheme
object MSchemesInitializer : Function0<MutableList<CleanScheme>> {
    override fun invoke(): MutableList<CleanScheme> {
        return mutableListOf<CleanScheme>()
    }
}

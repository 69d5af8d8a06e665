/*
 * Calls ScalesManager.setCurrentUser(null) whenever a Boolean arrives, whatever its value is.
 */
package com.netease.intelligent.scales.modules.home

import com.netease.intelligent.scales.util.ScalesManager

import io.reactivex.functions.Consumer

internal object SelectUserResetConsumer : Consumer<Boolean> {
    override fun accept(boolean: Boolean) {
        ScalesManager.setCurrentUser(null)
    }
}

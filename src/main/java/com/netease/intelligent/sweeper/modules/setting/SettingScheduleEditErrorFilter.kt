/*
 * Singleton predicate over ServerException that returns true for every error it receives, whatever
 * its content.
 */
package com.netease.intelligent.sweeper.modules.setting

import com.netease.intelligent.base.model.ServerException

internal object SettingScheduleEditErrorFilter : (@ParameterName("error") ServerException) -> Boolean {
    override fun invoke(error: ServerException): Boolean {
        return true
    }
}

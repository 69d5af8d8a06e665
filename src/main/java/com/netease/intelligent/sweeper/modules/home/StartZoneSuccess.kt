/*
 * After the zone request succeeds, clears mAreaHasUpdate, then sends an AreaClean Start command
 * through setWorkModeWithoutCallback. This class neither observes nor handles the outcome of that
 * second command.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.sweeper.model.ModeControlTypeEnum
import com.netease.intelligent.sweeper.model.ModeControlValueEnum
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import io.reactivex.functions.Consumer

internal class StartZoneSuccess(
    val listener: HomeSpecialControlCallback
) : Consumer<Any> {
    override fun accept(o: Any?) {
        listener.homeActivity.mAreaHasUpdate = false
        SweeperManager
            .get()
            .setWorkModeWithoutCallback(
                listener.homeActivity,
                ModeControlTypeEnum.AreaClean,
                ModeControlValueEnum.Start
            )
    }
}

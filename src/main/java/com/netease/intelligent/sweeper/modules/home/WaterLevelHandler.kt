/*
 * Applies a water level chosen on a seek bar. The level is mapped to a preference value and sent
 * to the sweeper behind a loading mask, with network error handling. On success, the value is
 * copied into the cached full device info and the clean mode view is refreshed on the main thread.
 * Failures are only logged.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.handleNetworkError
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.sweeper.model.PreferenceTypeEnum
import com.netease.intelligent.sweeper.model.PreferenceValueEnum
import com.netease.intelligent.sweeper.model.WaterControlEnum
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.widget.AbstractSeekBar
import com.netease.intelligent.sweeper.util.SweeperUtil
import io.reactivex.android.schedulers.AndroidSchedulers

class WaterLevelHandler(private val activity: HomeActivity) : Function1<AbstractSeekBar.PowerWaterLevel, Unit> {
    override fun invoke(level: AbstractSeekBar.PowerWaterLevel) {
        // Computed once and reused in the success callback, so the cached value matches what was
        // sent.
        val preferenceValue = SweeperUtil.waterLevelToEnum(level)
        SweeperManager.get().setPreference(
            PreferenceTypeEnum.Water,
            preferenceValue
        ).handleAnyResponseWithoutMap()
            .observeOn(AndroidSchedulers.mainThread()).showLoadingMask(activity)
            .handleNetworkError(activity).subscribe(
                {
                    // If there is no cached full info, both the cache update and the clean mode
                    // refresh are skipped.
                    SweeperManager.get().mFullInfo?.let { fa ->
                        when (preferenceValue) {
                            PreferenceValueEnum.WaterClose -> fa.waterControl = WaterControlEnum.Close
                            PreferenceValueEnum.WaterLow -> fa.waterControl = WaterControlEnum.Less_Water
                            PreferenceValueEnum.WaterMiddle -> fa.waterControl = WaterControlEnum.Normal_Water
                            PreferenceValueEnum.WaterHigh -> fa.waterControl = WaterControlEnum.More_Water
                            else -> {
                            }
                        }
                        // Runs after the when, also for values outside the four water ones; those
                        // values leave waterControl as it was.
                        activity.handleShowCleanMode()
                    }
                },
                {
                    L.exception(it)
                }
            )

    }
}

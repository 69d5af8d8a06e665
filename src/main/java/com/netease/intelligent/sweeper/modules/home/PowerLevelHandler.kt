/*
 * Applies a power level chosen on the seek bar. The level is converted to a preference value and
 * sent as the Power preference, with a loading mask on the activity and network errors routed to
 * it. Only after the request succeeds is the cached full info's windPower changed and the
 * clean-mode display refreshed, both on the main thread.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.handleNetworkError
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.sweeper.model.PreferenceTypeEnum
import com.netease.intelligent.sweeper.model.PreferenceValueEnum
import com.netease.intelligent.sweeper.model.WindPowerEnum
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.widget.AbstractSeekBar
import com.netease.intelligent.sweeper.util.SweeperUtil
import io.reactivex.android.schedulers.AndroidSchedulers

internal class PowerLevelHandler(private val activity: HomeActivity) : ((AbstractSeekBar.PowerWaterLevel) -> Unit) {
    override fun invoke(level: AbstractSeekBar.PowerWaterLevel) {
        val pte = PreferenceTypeEnum.Power
        val powerValue = SweeperUtil.powerLevelToEnum(level)
        SweeperManager.get().setPreference(pte, powerValue)
                .handleAnyResponseWithoutMap()
                .observeOn(AndroidSchedulers.mainThread())
                .showLoadingMask(activity)
                .handleNetworkError(activity)
                .subscribe({
                    // If no full info is cached, nothing is updated and the clean mode is not
                    // redrawn.
                    SweeperManager.get().mFullInfo?.apply {
                        // Four preference values map to wind powers; any other value leaves
                        // windPower unchanged, but handleShowCleanMode still runs.
                        when (powerValue) {
                            PreferenceValueEnum.PowerHigh -> windPower = WindPowerEnum.Strong_Energe
                            PreferenceValueEnum.PowerMiddle -> windPower = WindPowerEnum.Normal_Energe
                            PreferenceValueEnum.PowerLow -> windPower = WindPowerEnum.Small_Energe
                            PreferenceValueEnum.Close -> windPower = WindPowerEnum.Close
                            else -> {}
                        }
                        activity.handleShowCleanMode()
                    }
                }, L::exception)
    }
}

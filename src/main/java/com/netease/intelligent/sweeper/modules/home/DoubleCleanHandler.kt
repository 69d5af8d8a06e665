/*
 * Sends the double clean preference to the sweeper when the switch changes, passing Open or Close
 * to match the flag. The request is run through response handling and network error handling, with
 * a loading mask on the activity, and its result is observed on the main thread. A successful
 * enable shows a hint toast, and failures are logged.
 */
package com.netease.intelligent.sweeper.modules.home

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.handleNetworkError
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.kernel.api.handleAnyResponseWithoutMap
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.PreferenceTypeEnum
import com.netease.intelligent.sweeper.model.PreferenceValueEnum
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.widget.EventToast
import io.reactivex.android.schedulers.AndroidSchedulers

class DoubleCleanHandler(private val activity: HomeActivity) : Function1<Boolean, Unit> {
    override fun invoke(isOpen: Boolean) {
        SweeperManager.get().setPreference(
            PreferenceTypeEnum.DoubleClean,
            if (isOpen) PreferenceValueEnum.Open else PreferenceValueEnum.Close
        ).handleAnyResponseWithoutMap().observeOn(AndroidSchedulers.mainThread()).showLoadingMask(activity).handleNetworkError(activity)
            .showLoadingMask(activity).subscribe({
                // Turning the option off succeeds silently; only enabling it shows the repeat
                // clean hint.
                if (isOpen) {
                    activity.mEventToastHelper.show(
                        EventToast.Type.Normal,
                        activity.resources.getString(R.string.sweeper_repeat_clean_hint)
                    )
                }
            }, {
                // On failure the error is only logged, and this handler does not revert the
                // switch.
                L.exception(it)
            })
    }
}

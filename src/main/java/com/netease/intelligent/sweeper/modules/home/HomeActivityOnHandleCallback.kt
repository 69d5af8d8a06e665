/*
 * Connects the floating control view's button callbacks to HomeActivity. Spot, zone, reset, adjust
 * and guide actions call the activity directly. Forbidden and room entries are asynchronous: they
 * ask SweeperManager for the memory map or a work-mode change, move results to the main thread,
 * and pass them to the small consumer classes in this package. Those classes reach back into the
 * activity through the homeActivity field.
 */
package com.netease.intelligent.sweeper.modules.home

import android.view.View
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.sweeper.model.ModeControlValueEnum
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.widget.FloatView
import io.reactivex.android.schedulers.AndroidSchedulers

internal class HomeActivityOnHandleCallback(val homeActivity: HomeActivity) : FloatView.OnHandleCallback {

    /**
     * Stores the previous work mode in mLastForbiddenMode before any request starts. The control
     * type is also read now, so the asynchronous consumer uses the value from the moment of the
     * tap.
     */
    override fun onGotoForbiddenMode() {
        homeActivity.mLastForbiddenMode = SweeperManager.get().mFullInfo?.workMode
        val mcte = homeActivity.getCurrentModeControlType()
        // In the free modes the memory map is loaded; otherwise the sweeper is paused first
        if (homeActivity.mCurrentWorkMode == WorkModeEnum.Auto_Free
                || homeActivity.mCurrentWorkMode == WorkModeEnum.Side_Free
                || homeActivity.mCurrentWorkMode == WorkModeEnum.Mop_Free) {
            // In this branch the mask is shown on the activity directly, while the other branch
            // attaches it to the request stream. Results are observed on the main thread because
            // the consumers change views.
            homeActivity.showLoadingMask()
            SweeperManager.get()
                    .getMemoryMap(SweeperManager.get().mFullInfo?.mapId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            MemoryMapForbiddenSuccess(
                                this,
                                mcte
                            ),
                            MemoryMapForbiddenError(this)
                    )
        } else {
            // If the FalsePause request succeeds, ForbiddenModeSuccessConsumer opens forbidden
            // mode. If it fails, the error only goes to L.exception and no mode switch happens.
            SweeperManager
                    .get()
                    .setWorkMode(mcte, ModeControlValueEnum.FalsePause)
                    .showLoadingMask(homeActivity)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            ForbiddenModeSuccessConsumer(this),
                            ForbiddenModeErrorHandler(
                                L
                            )
                    )
        }
    }

    /**
     * Room mode always waits for the memory map load. MemoryMapRoomSuccess then calls gotoRoomMode
     * without using the loaded value.
     */
    override fun onGotoRoomMode() {
        homeActivity.showLoadingMask()
        SweeperManager.get()
                .getMemoryMap(SweeperManager.get().mFullInfo?.mapId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        MemoryMapRoomSuccess(
                            this
                        ),
                        MemoryMapRoomError(this)
                )
    }

    override fun onGotoSpotMode() {
        homeActivity.gotoSpotMode()
    }

    override fun onGotoZoneMode() {
        homeActivity.gotoZoneMode()
    }

    override fun onResetMap() {
        homeActivity.mMapView.reset()
    }

    override fun onAdjust() {
        homeActivity.mAutoControlViewHelper.onAdjust()
    }

    /**
     * The button argument is not read; this only shows the intro icon guide.
     */
    override fun onForbiddenVisible(button: View) {
        homeActivity.mUserGuideHelper.showIntroIconGuide(homeActivity.mUserGuideIntro)
    }

    override fun onForbiddenDisableOrGone(button: View) {
        homeActivity.mUserGuideHelper.hideIntroIconGuide()
    }
}

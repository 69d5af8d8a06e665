/*
 * Turns each special control panel action into a SweeperManager command, a
 * homeActivity.doRoomClean call or a map controller mode change, reading and writing the
 * activity's fields directly. Follow-up work for observable commands lives in separate handler
 * classes, and most success handlers are built with this callback so they reach the activity
 * through the internal homeActivity. The forbidden-zone flow shares two activity flags,
 * mWallHasUpdate and mRoomForbiddenHasUpdate: onEnterForbiddenMode clears them, while
 * onQuitForbiddenMode and onSaveForbidden2Net read them to choose between saving or prompting and
 * a plain local exit. onStartZone reads mAreaHasUpdate the same way.
 */
package com.netease.intelligent.sweeper.modules.home

import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.ModeControlTypeEnum
import com.netease.intelligent.sweeper.model.ModeControlValueEnum
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.setting.SettingEntry
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.widget.EventToast
import com.netease.intelligent.sweeper.modules.widget.SpecialControlView
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Routes the special control panel's buttons to sweeper commands and map edits; every result is
 * observed on the main thread before it touches the homeActivity.
 */
class HomeSpecialControlCallback(internal val homeActivity: HomeActivity) : SpecialControlView.OnHandleCallback {
    /**
     * Sends AutoClean with Stop while the loading mask covers homeActivity; QuitSpotModeSuccess
     * receives this callback, and the error handler is a shared object.
     */
    override fun onQuitSpotMode() {
        SweeperManager.get().setWorkMode(ModeControlTypeEnum.AutoClean, ModeControlValueEnum.Stop)
            .showLoadingMask(homeActivity)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(QuitSpotModeSuccess(this), QuitSpotModeError)
    }

    /**
     * Sends the same AutoClean Stop command as onQuitSpotMode; only the success and error handlers
     * differ.
     */
    override fun onQuitZoneMode() {
        SweeperManager.get().setWorkMode(ModeControlTypeEnum.AutoClean, ModeControlValueEnum.Stop)
            .showLoadingMask(homeActivity)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(QuitZoneModeSuccess(this), QuitZoneModeError)
    }

    override fun onStartSpot() {
        // Precondition: the map controller must already hold a spot, since the !! throws
        // NullPointerException otherwise.
        SweeperManager.get().doSetSpot(homeActivity, homeActivity.mMapController.spot!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StartSpotSuccess(this), StartSpotError)
    }

    /**
     * Fire-and-forget pause: nothing is returned here, so no success or error handling follows.
     */
    override fun onPauseSpot() {
        SweeperManager.get().setWorkModeWithoutCallback(
            homeActivity,
            ModeControlTypeEnum.SpotClean, ModeControlValueEnum.Pause)
    }

    override fun onStartZone() {
        // When the area was edited, the area is uploaded through doAddZone and it must be
        // non-null; otherwise AreaClean Start is sent without uploading anything.
        if (homeActivity.mAreaHasUpdate) {
            SweeperManager.get().doAddZone(homeActivity, homeActivity.mMapController.area!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StartZoneSuccess(this), StartZoneError)
        } else {
            SweeperManager.get().setWorkModeWithoutCallback(
                homeActivity,
                ModeControlTypeEnum.AreaClean,
                ModeControlValueEnum.Start
            )
        }
    }

    override fun onPauseZone() {
        SweeperManager.get().setWorkModeWithoutCallback(
            homeActivity,
            ModeControlTypeEnum.AreaClean, ModeControlValueEnum.Pause)
    }

    /**
     * The flags are reset before entering SetWall mode, so quitting or saving right away counts as
     * unchanged until an edit sets a flag again.
     */
    override fun onEnterForbiddenMode() {
        homeActivity.mFloatView.hideEditLayout()
        homeActivity.mWallHasUpdate = false
        homeActivity.mRoomForbiddenHasUpdate = false
        homeActivity.mMapController.setMode(MapMode.SetWall)
        homeActivity.mMapController.saveWall()
    }

    override fun onQuitForbiddenMode() {
        // Either flag being true prompts the user: OK runs QuitForbiddenModeLegalCheck and cancel
        // runs QuitForbiddenModeFinish, both built with this callback.
        if (homeActivity.mWallHasUpdate || homeActivity.mRoomForbiddenHasUpdate) {
            // 提示是否保存
            val itemData = FlyAlertItem().apply {
                alertTitle = (homeActivity.resources.getString(R.string.sweeper_forbidden_save_confirm))
                cancelText = (homeActivity.resources.getString(R.string.sweeper_forbidden_not_save))
                okText = (homeActivity.resources.getString(R.string.sweeper_save))
                setOnOkHandler(QuitForbiddenModeLegalCheck(this@HomeSpecialControlCallback))
                setOnCancel(QuitForbiddenModeFinish(this@HomeSpecialControlCallback))
            }
            FlyDialog.showCommonAlertDialog(itemData, homeActivity)
        } else {
            // 没有修改，直接退出
            homeActivity.mSpecialControlView.dismiss()
            homeActivity.mFloatView.setData(
                SweeperManager.get().mFullInfo!!,
                homeActivity.mMemoryMaps,
                homeActivity.mSpecialControlView
            )
            homeActivity.mMapController.setMode(MapMode.Normal)
            homeActivity.revertClean()
        }
    }

    override fun onSaveForbidden2Net() {
        // With no edits, the success toast and exit happen without any network call, matching what
        // a real save shows.
        if (!homeActivity.mWallHasUpdate && !homeActivity.mRoomForbiddenHasUpdate) {
            // 没有修改，直接返回
            homeActivity.mEventToastHelper.show(EventToast.Type.Success, homeActivity.resources.getString(R.string.sweeper_save_success))
            homeActivity.mSpecialControlView.dismiss()
            homeActivity.mFloatView.setData(
                SweeperManager.get().mFullInfo!!,
                homeActivity.mMemoryMaps,
                homeActivity.mSpecialControlView
            )
            homeActivity.mMapController.setMode(MapMode.Normal)
        } else {
            // A null wall sends nothing and leaves the panel open; inside run, this is the wall,
            // so the callback is passed as this@HomeSpecialControlCallback.
            homeActivity.mMapController.wall?.run {
                SweeperManager.get().doAddForbidden(homeActivity, this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SaveForbidden2NetSuccess(this@HomeSpecialControlCallback), SaveForbidden2NetErrorConsumer)
            }
        }
    }

    /**
     * 添加房间禁区
     * */
    override fun onAddRoomForbidden() {
        // 进入添加房间禁区编辑模式，如果已经设置的有房间禁区，需要把这些房间选中
        homeActivity.mMapController.setMode(MapMode.SetRoomForbid)
        // With a null wall the mode still switches but nothing is selected; otherwise the ids of
        // areas flagged isForbiddenRoom are preselected.
        homeActivity.mMapController.wall?.run {
            homeActivity.mMapController.selectRoom(areaItemList.filter {
                it.isForbiddenRoom
            }.map { it.id }.toIntArray())
        }
    }

    /**
     * 添加禁区
     * */
    override fun onAddForbiddenLocal() {
        homeActivity.mMapController.setMode(MapMode.SetWall)
        homeActivity.mMapController.wall?.run {
            // Only non-room forbidden areas count toward the limit: with 10 of them plus any
            // rooms, the toast shows and the return leaves onAddForbiddenLocal before addWall,
            // though the mode is already SetWall.
            if (areaItemList.filter { !it.isForbiddenRoom }.size >= 10) {
                homeActivity.mEventToastHelper.show(
                    EventToast.Type.Notify,
                    homeActivity.resources.getString(R.string.sweeper_forbidden_add_most_hint)
                )
                return
            }
        }
        homeActivity.mMapController.addWall()
    }

    /**
     * 添加区域
     * */
    override fun onAddZoneLocal() {
        homeActivity.mMapController.setMode(MapMode.SetArea)
        // Parsed as (areaCount ?: 0) >= 10, so a null area counts as 0: with 9 areas addArea runs,
        // and with 10 only the toast shows.
        if (homeActivity.mMapController.area?.areaCount ?: 0 >= 10) {
            homeActivity.mEventToastHelper.show(
                EventToast.Type.Notify,
                homeActivity.resources.getString(R.string.sweeper_zone_add_most_hint)
            )
        } else {
            homeActivity.mMapController.addArea()
        }
    }

    /**
     * 退出房间清扫模式。
     * */
    override fun onQuitRoomMode(type: Int) {
        // Room commands go through homeActivity.doRoomClean with the value and the type passed in;
        // errors are only passed to L.exception.
        homeActivity.doRoomClean(ModeControlValueEnum.Stop, type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(QuitRoomModeSuccess(this), L::exception)
    }

    /**
     * 开始房间清扫模式。
     * */
    override fun onStartRoom(type: Int) {
        homeActivity.doRoomClean(ModeControlValueEnum.Start, type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StartRoomSuccessConsumer, L::exception)
    }

    /**
     * 暂停房间清扫模式。
     * */
    override fun onPauseRoom(type: Int) {
        homeActivity.doRoomClean(ModeControlValueEnum.Pause, type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PauseRoomSuccessConsumer, L::exception)
    }

    /**
     * 编辑地图
     * */
    override fun onEnterEditMap() {
        // Requires mFullInfo to be loaded; its mapId is passed with false.
        SettingEntry.showEditMap(homeActivity, SweeperManager.get().mFullInfo!!.mapId, false)
    }
}

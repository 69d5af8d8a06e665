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
 * observed on the main thread before it touches the activity.
 */
class HomeSpecialControlCallback(private val activity: HomeActivity) : SpecialControlView.OnHandleCallback {
    override fun onQuitSpotMode() {
        // Quitting spot mode sends AutoClean Stop rather than a SpotClean value, with the loading
        // mask shown while the request runs.
        SweeperManager.get().setWorkMode(ModeControlTypeEnum.AutoClean, ModeControlValueEnum.Stop)
            .showLoadingMask(activity)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(QuitSpotModeConsumer(this), QuitSpotModeErrorConsumer)
    }

    override fun onQuitZoneMode() {
        // Quitting zone mode uses the same AutoClean Stop command as quitting spot mode.
        SweeperManager.get().setWorkMode(ModeControlTypeEnum.AutoClean, ModeControlValueEnum.Stop)
            .showLoadingMask(activity)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(QuitZoneModeConsumer(this), QuitZoneModeErrorConsumer)
    }

    override fun onStartSpot() {
        // spot!! throws if no spot has been placed on the map.
        SweeperManager.get().doSetSpot(activity, activity.mMapController.spot!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StartSpotConsumer(this), StartSpotErrorConsumer)
    }

    override fun onPauseSpot() {
        SweeperManager.get().setWorkModeWithoutCallback(
            activity,
            ModeControlTypeEnum.SpotClean, ModeControlValueEnum.Pause)
    }

    override fun onStartZone() {
        // The zone is uploaded again only after an edit; otherwise AreaClean is started with the
        // zones the device already has.
        if (activity.mAreaHasUpdate) {
            SweeperManager.get().doAddZone(activity, activity.mMapController.area!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(StartZoneConsumer(this), StartZoneErrorConsumer)
        } else {
            SweeperManager.get().setWorkModeWithoutCallback(
                activity,
                ModeControlTypeEnum.AreaClean,
                ModeControlValueEnum.Start
            )
        }
    }

    override fun onPauseZone() {
        SweeperManager.get().setWorkModeWithoutCallback(
            activity,
            ModeControlTypeEnum.AreaClean, ModeControlValueEnum.Pause)
    }

    override fun onEnterForbiddenMode() {
        // Both dirty flags are cleared on entry, so quitting or saving reacts only to edits made
        // in this session.
        activity.mFloatView.hideEditLayout()
        activity.mWallHasUpdate = false
        activity.mRoomForbiddenHasUpdate = false
        activity.mMapController.setMode(MapMode.SetWall)
        activity.mMapController.saveWall()
    }

    override fun onQuitForbiddenMode() {
        // The save prompt appears only when walls or room forbidden areas changed.
        if (activity.mWallHasUpdate || activity.mRoomForbiddenHasUpdate) {
            // 提示是否保存
            val itemData = FlyAlertItem().apply {
                setAlertTitle(activity.resources.getString(R.string.sweeper_forbidden_save_confirm))
                setCancelText(activity.resources.getString(R.string.sweeper_forbidden_not_save))
                setOkText(activity.resources.getString(R.string.sweeper_save))
                setOnOkHandler(QuitForbiddenOkHandler(this@HomeSpecialControlCallback))
                setOnCancel(QuitForbiddenCancelHandler(this@HomeSpecialControlCallback))
            }
            FlyDialog.showCommonAlertDialog(itemData, activity)
        } else {
            // 没有修改，直接退出
            activity.mSpecialControlView.dismiss()
            // mFullInfo!! throws if the full device info has not loaded yet.
            activity.mFloatView.setData(
                SweeperManager.get().mFullInfo!!,
                activity.mMemoryMaps,
                activity.mSpecialControlView
            )
            activity.mMapController.setMode(MapMode.Normal)
            activity.revertClean()
        }
    }

    override fun onSaveForbidden2Net() {
        // With no changes, success is reported without any network call.
        if (!activity.mWallHasUpdate && !activity.mRoomForbiddenHasUpdate) {
            // 没有修改，直接返回
            activity.mEventToastHelper.show(EventToast.Type.Success, activity.resources.getString(R.string.sweeper_save_success))
            activity.mSpecialControlView.dismiss()
            activity.mFloatView.setData(
                SweeperManager.get().mFullInfo!!,
                activity.mMemoryMaps,
                activity.mSpecialControlView
            )
            activity.mMapController.setMode(MapMode.Normal)
        } else {
            // If wall is null, nothing is sent and the panel stays open.
            activity.mMapController.wall?.run {
                SweeperManager.get().doAddForbidden(activity, this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SaveForbiddenConsumer(this@HomeSpecialControlCallback), SaveForbiddenErrorConsumer)
            }
        }
    }

    /**
     * 添加房间禁区
     * */
    override fun onAddRoomForbidden() {
        // 进入添加房间禁区编辑模式，如果已经设置的有房间禁区，需要把这些房间选中
        activity.mMapController.setMode(MapMode.SetRoomForbid)
        activity.mMapController.wall?.run {
            // Rooms already marked forbidden are preselected, so editing starts from the current
            // state.
            activity.mMapController.selectRoom(areaItemList.filter {
                it.isForbiddenRoom
            }.map { it.id }.toIntArray())
        }
    }

    /**
     * 添加禁区
     * */
    override fun onAddForbiddenLocal() {
        activity.mMapController.setMode(MapMode.SetWall)
        activity.mMapController.wall?.run {
            // At most 10 non-room forbidden areas are allowed. At 10, the toast is shown and
            // addWall is skipped, but the mode has already switched to SetWall. Because run is
            // inline, return exits onAddForbiddenLocal.
            if (areaItemList.filter { !it.isForbiddenRoom }.size >= 10) {
                activity.mEventToastHelper.show(
                    EventToast.Type.Notify,
                    activity.resources.getString(R.string.sweeper_forbidden_add_most_hint)
                )
                return
            }
        }
        activity.mMapController.addWall()
    }

    /**
     * 添加区域
     * */
    override fun onAddZoneLocal() {
        activity.mMapController.setMode(MapMode.SetArea)
        // This reads as (areaCount ?: 0) >= 10, so a null area counts as 0 and addArea is allowed.
        if (activity.mMapController.area?.areaCount ?: 0 >= 10) {
            activity.mEventToastHelper.show(
                EventToast.Type.Notify,
                activity.resources.getString(R.string.sweeper_zone_add_most_hint)
            )
        } else {
            activity.mMapController.addArea()
        }
    }

    /**
     * 退出房间清扫模式。
     * */
    override fun onQuitRoomMode(type: Int) {
        // Room clean failures are only logged, with nothing shown to the user.
        activity.doRoomClean(ModeControlValueEnum.Stop, type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(QuitRoomConsumer(this), L::exception)
    }

    /**
     * 开始房间清扫模式。
     * */
    override fun onStartRoom(type: Int) {
        activity.doRoomClean(ModeControlValueEnum.Start, type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StartRoomConsumer, L::exception)
    }

    /**
     * 暂停房间清扫模式。
     * */
    override fun onPauseRoom(type: Int) {
        activity.doRoomClean(ModeControlValueEnum.Pause, type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PauseRoomConsumer, L::exception)
    }

    /**
     * 编辑地图
     * */
    override fun onEnterEditMap() {
        SettingEntry.showEditMap(activity, SweeperManager.get().mFullInfo!!.mapId, false)
    }
}

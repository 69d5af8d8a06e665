/*
 * Turns home-screen control actions for a sweeper robot into work-mode commands sent through the
 * SweeperManager singleton, sometimes putting confirmation or guide dialogs first. Each start
 * action calls UserGuideHelper with its own guide keys and then sends a Start command for its mode
 * type. Each pause action sends Pause for the same type. The adjust, more and scheme actions fill
 * the injected dialogs from the current mFullInfo snapshot and then show them. Nearly every
 * command casts context to BaseActivity, so the helper needs a context that extends it.
 */
package com.netease.intelligent.sweeper.modules.util

import android.content.Context
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.AreaCleanFlagEnum
import com.netease.intelligent.sweeper.model.CleanScheme
import com.netease.intelligent.sweeper.model.ModeControlTypeEnum
import com.netease.intelligent.sweeper.model.ModeControlValueEnum
import com.netease.intelligent.sweeper.model.MopTypeEnum
import com.netease.intelligent.sweeper.model.RepeatCleanStatusEnum
import com.netease.intelligent.sweeper.model.WaterControlEnum
import com.netease.intelligent.sweeper.model.WindPowerEnum
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.map.MapController
import com.netease.intelligent.sweeper.modules.widget.AbstractSeekBar
import com.netease.intelligent.sweeper.modules.widget.EventToast
import com.netease.intelligent.sweeper.modules.widget.ModeControlDialog
import com.netease.intelligent.sweeper.modules.widget.PowerWaterControlDialog
import com.netease.intelligent.sweeper.modules.widget.SchemeSelectDialog
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Holds no state of its own; all robot state is read from SweeperManager.get() at call time, and
 * the three dialogs are injected so the same instances are refilled and reshown on each call.
 */
class AutoControlViewHelper(
    val context: Context,
    private val mapController: MapController,
    private val eventToastHelper: EventToastHelper,
    private val powerWaterControlDialog: PowerWaterControlDialog,
    private val modeControlDialog: ModeControlDialog,
    private val schemeSelectDialog: SchemeSelectDialog
) {

    /**
     * On Pro builds where the robot reports NO_Memory_Map, asks whether to patrol instead of auto
     * cleaning. Declining runs realStartAuto. In every other case auto cleaning starts at once.
     * mFullInfo is read once here, so the button callbacks use that snapshot rather than a fresh
     * one.
     */
    fun onDoAutoStart() {
        val mFullInfo = SweeperManager.get().mFullInfo
        if (SweeperConfig.isPro() && mFullInfo?.areaCleanFlag == AreaCleanFlagEnum.NO_Memory_Map) {
            FlyDialog.build(context)
                .setTitle(R.string.sweeper_patrol_suggest_title)
                .setMessage(R.string.sweeper_patrol_suggest_content, null, 1)
                .setNegativeButton(R.string.sweeper_patrol_suggest_no) {
                    realStartAuto()
                }.setPositiveButton(R.string.sweeper_patrol_suggest_yes) {
                    // If the robot is not in its charger, only an alert mask is shown and nothing
                    // is started. When context is not a BaseActivity, this check is skipped and
                    // the mop/patrol branch runs.
                    if (context is BaseActivity && !SweeperManager.get().isRobotInCharger()) {
                        (context as BaseActivity).showAlertMask(R.string.sweeper_start_patrol_from_charger)
                    } else {
                        // The !! cannot throw here: the outer condition only matched because
                        // mFullInfo was non-null, since a null receiver makes the safe call yield
                        // null, which never equals the enum constant.
                        if (mFullInfo!!.mopType == MopTypeEnum.Installed.value) {
                            showPatrolMopWarning()
                        } else {
                            onDoPatrolStart()
                        }
                    }
                }
                .showRealCommonDialog()
        } else {
            realStartAuto()
        }
    }

    /**
     * The warning has only a positive button, so patrol starts only if the user confirms;
     * dismissing it starts nothing.
     */
    private fun showPatrolMopWarning() {
        FlyDialog.build(context)
            .setTitle(R.string.sweeper_patrol_mop_title)
            .setMessage(R.string.sweeper_patrol_mop_content, null, 1)
            .setPositiveButton(R.string.sweeper_patrol_mop_start) {
                onDoPatrolStart()
            }.showRealCommonDialog()
    }

    /**
     * The Start command is sent right after showGuideDialog returns; it does not wait for the
     * guide to be dismissed.
     */
    private fun realStartAuto() {
        val title = context.resources.getString(R.string.sweeper_guide_auto_clean_title)
        val msg = context.resources.getString(R.string.sweeper_guide_auto_clean_message)

        UserGuideHelper.showGuideDialog(
            context,
            "GUIDE_AUTO_CLEAN",
            title,
            "sweeper_home_guide_auto_clean",
            msg
        )

        SweeperManager.get().setWorkModeWithoutCallback(
            context as BaseActivity,
            ModeControlTypeEnum.AutoClean,
            ModeControlValueEnum.Start
        )
    }

    /**
     * Pauses only the AutoClean mode type; the other pause methods each target their own type.
     */
    fun onDoAutoPause() {
        SweeperManager.get().setWorkModeWithoutCallback(
            context as BaseActivity,
            ModeControlTypeEnum.AutoClean,
            ModeControlValueEnum.Pause
        )
    }

    /**
     * Same guide-then-start sequence as realStartAuto, with the side-clean guide keys and the
     * SideClean type.
     */
    fun onDoSideStart() {
        val title = context.resources.getString(R.string.sweeper_guide_side_clean_title)
        val msg = context.resources.getString(R.string.sweeper_guide_side_clean_message)

        UserGuideHelper.showGuideDialog(
            context,
            "GUIDE_SIDE_CLEAN",
            title,
            "sweeper_home_guide_side_clean",
            msg
        )
        SweeperManager.get().setWorkModeWithoutCallback(
            context as BaseActivity,
            ModeControlTypeEnum.SideClean,
            ModeControlValueEnum.Start
        )
    }

    fun onDoSidePause() {
        SweeperManager.get().setWorkModeWithoutCallback(
            context as BaseActivity,
            ModeControlTypeEnum.SideClean,
            ModeControlValueEnum.Pause
        )
    }

    /**
     * Same guide-then-start sequence, using the auto-mop guide keys and the MopClean type.
     */
    fun onDoMopStart() {
        val title = context.resources.getString(R.string.sweeper_guide_auto_mop_title)
        val msg = context.resources.getString(R.string.sweeper_guide_auto_mop_message)

        UserGuideHelper.showGuideDialog(
            context,
            "GUIDE_AUTO_MOP",
            title,
            "sweeper_home_guide_auto_mop",
            msg
        )
        SweeperManager.get().setWorkModeWithoutCallback(
            context as BaseActivity,
            ModeControlTypeEnum.MopClean,
            ModeControlValueEnum.Start
        )
    }

    fun onDoMopPause() {
        SweeperManager.get().setWorkModeWithoutCallback(
            context as BaseActivity,
            ModeControlTypeEnum.MopClean,
            ModeControlValueEnum.Pause
        )
    }

    /**
     * Reached directly or from the patrol suggestion and mop warning dialogs in onDoAutoStart; it
     * runs no charger or mop check of its own.
     */
    fun onDoPatrolStart() {
        val title = context.resources.getString(R.string.sweeper_guide_patrol_title)
        val msg = context.resources.getString(R.string.sweeper_guide_patrol_message)

        UserGuideHelper.showGuideDialog(
            context,
            "GUIDE_AUTO_PATROL",
            title,
            "sweeper_home_guide_patrol",
            msg
        )
        SweeperManager.get().setWorkModeWithoutCallback(
            context as BaseActivity,
            ModeControlTypeEnum.PatrolClean,
            ModeControlValueEnum.Start
        )
    }

    fun onDoPatrolPause() {
        SweeperManager.get().setWorkModeWithoutCallback(
            context as BaseActivity,
            ModeControlTypeEnum.PatrolClean,
            ModeControlValueEnum.Pause
        )
    }

    /**
     * A scheme is only sent when isStart is true and scheme is non-null. For example,
     * onDoSchemeStart(false) or onDoSchemeStart(true, null) both fall back to a plain AutoClean
     * Start.
     */
    fun onDoSchemeStart(isStart: Boolean, scheme: CleanScheme? = null) {
        if (isStart && scheme != null) {
            SweeperManager.get().setCleanSchemeWithoutCallback(context as BaseActivity, scheme)
        } else {
            SweeperManager.get().setWorkModeWithoutCallback(
                context as BaseActivity,
                ModeControlTypeEnum.AutoClean,
                ModeControlValueEnum.Start
            )
        }
    }

    /**
     * Scheme runs are paused through the AutoClean type, matching the fallback in onDoSchemeStart.
     */
    fun onDoSchemePause() {
        SweeperManager.get().setWorkModeWithoutCallback(
            context as BaseActivity,
            ModeControlTypeEnum.AutoClean,
            ModeControlValueEnum.Pause
        )
    }

    /**
     * While working, the user must confirm before recharging. The message is content1 when
     * mMemoryMaps is null or its map list is empty, and content2 otherwise. Both confirm buttons
     * send the same Charge Start, and Cancel sends nothing. When not working, the robot is sent to
     * charge without asking.
     */
    fun onDoRecharge() {
        if (SweeperStatusUtil.isWorking()) {
            val memoryMaps = SweeperManager.get().mMemoryMaps
            if (memoryMaps?.mapList.isNullOrEmpty()) {
                FlyDialog.build(context)
                    .setTitle(R.string.sweeper_recharge_hint_text)
                    .setMessage(R.string.sweeper_recharge_content1)
                    .setNegativeButton(R.string.cancel)
                    .setPositiveButton(R.string.sweeper_recharge_now) {
                        SweeperManager.get().setWorkModeWithoutCallback(
                            context as BaseActivity,
                            ModeControlTypeEnum.Charge,
                            ModeControlValueEnum.Start
                        )
                    }
                    .show()
            } else {
                FlyDialog.build(context)
                    .setTitle(R.string.sweeper_recharge_hint_text)
                    .setMessage(R.string.sweeper_recharge_content2)
                    .setNegativeButton(R.string.cancel)
                    .setPositiveButton(R.string.sweeper_recharge_now) {
                        SweeperManager.get().setWorkModeWithoutCallback(
                            context as BaseActivity,
                            ModeControlTypeEnum.Charge,
                            ModeControlValueEnum.Start
                        )
                    }
                    .show()
            }
        } else {
            SweeperManager.get().setWorkModeWithoutCallback(
                context as BaseActivity,
                ModeControlTypeEnum.Charge,
                ModeControlValueEnum.Start
            )
        }
    }

    /**
     * Unlike the other commands, this one subscribes to setWorkMode's result. The stream is
     * observed on the main thread so the toast and the loading mask run on the UI thread. Success
     * shows a normal event toast; failure is only logged, with no message to the user.
     */
    fun onStopRecharge() {
        SweeperManager.get().setWorkMode(
            ModeControlTypeEnum.Charge,
            ModeControlValueEnum.Stop
        ).observeOn(AndroidSchedulers.mainThread())
            .showLoadingMask(context as BaseActivity)
            .subscribe(
                { eventToastHelper.show(EventToast.Type.Normal, context.resources.getString(R.string.sweeper_stop_recharge_already)) },
                { t -> L.exception(t) }
            )
    }

    fun onAdjust() {
        showPowerWaterControlDialog()
    }

    fun onMore() {
        showModeControlDialog()
    }

    fun onScheme(list: List<CleanScheme>) {
        showSchemeSheet(list)
    }

    /**
     * Nothing is shown while mFullInfo is null.
     */
    private fun showModeControlDialog() {
        val mFullInfo = SweeperManager.get().mFullInfo
        if (mFullInfo != null) {
            val workMode = mFullInfo.workMode
            // Only auto, side and mop states map to a dialog mode; patrol, charging or any other
            // work mode passes null to setMode.
            val mode = when (workMode) {
                WorkModeEnum.Auto_Cleaning, WorkModeEnum.Auto_Pause, WorkModeEnum.Auto_Breakpoint -> {
                    ModeControlDialog.Mode.Auto
                }
                WorkModeEnum.Side_Cleaning, WorkModeEnum.Side_Pause -> {
                    ModeControlDialog.Mode.Side
                }
                WorkModeEnum.Mop_Cleaning, WorkModeEnum.Mop_Pause, WorkModeEnum.Mop_Breakpoint -> {
                    ModeControlDialog.Mode.Mop
                }
                else -> {
                    null
                }
            }

            modeControlDialog.setMode(mode)
            modeControlDialog.show()
        }
    }

    /**
     * All setters run before show() so the dialog opens with the snapshot's work mode, levels,
     * dust box and mop state. Nothing is shown when mFullInfo is null.
     */
    private fun showPowerWaterControlDialog() {
        val mFullInfo = SweeperManager.get().mFullInfo
        if (mFullInfo != null) {
            powerWaterControlDialog.setWorkMode(mFullInfo.workMode)
            powerWaterControlDialog.setPowerLevel(toLevel(mFullInfo.windPower))
            powerWaterControlDialog.setWaterLevel(toLevel(mFullInfo.waterControl))
            powerWaterControlDialog.setBoxAndMop(mFullInfo.dustBox, mFullInfo.mopType)

            // Double clean is not available in any of the patrol modes
            val wmes = arrayOf(
                WorkModeEnum.Patrol_Free,
                WorkModeEnum.Patrol_Pause,
                WorkModeEnum.Patrol_Cleaning,
                WorkModeEnum.Patrol_Complete_Recharge,
                WorkModeEnum.Patrol_Breakpoint
            )

            // In patrol modes double clean is shown as off and cannot be changed, whatever
            // repeatClean says. In any other mode it shows as on only when repeatClean equals
            // Opened, and it can be toggled.
            if (wmes.contains(mFullInfo.workMode)) {
                powerWaterControlDialog.setDoubleCleanOpen(false)
                powerWaterControlDialog.setDoubleCleanEnabled(false)
            } else {
                powerWaterControlDialog.setDoubleCleanOpen(mFullInfo.repeatClean == RepeatCleanStatusEnum.Opened)
                powerWaterControlDialog.setDoubleCleanEnabled(true)
            }

            powerWaterControlDialog.show()
        }
    }

    /**
     * Maps fan power onto the shared seek-bar levels: Close→Close, Small→Low, Normal→Middle,
     * Strong→High. Null or any other value falls back to Middle.
     */
    private fun toLevel(windPower: WindPowerEnum?) : AbstractSeekBar.PowerWaterLevel {
        return when (windPower) {
            WindPowerEnum.Close -> AbstractSeekBar.PowerWaterLevel.Close
            WindPowerEnum.Small_Energe -> AbstractSeekBar.PowerWaterLevel.Low
            WindPowerEnum.Normal_Energe -> AbstractSeekBar.PowerWaterLevel.Middle
            WindPowerEnum.Strong_Energe -> AbstractSeekBar.PowerWaterLevel.High
            else -> AbstractSeekBar.PowerWaterLevel.Middle
        }
    }

    /**
     * Same four-step mapping for water flow: Less→Low, Normal→Middle, More→High. A null or
     * unlisted value also shows as Middle.
     */
    private fun toLevel(waterControl: WaterControlEnum?) : AbstractSeekBar.PowerWaterLevel {
        return when (waterControl) {
            WaterControlEnum.Close -> AbstractSeekBar.PowerWaterLevel.Close
            WaterControlEnum.Less_Water -> AbstractSeekBar.PowerWaterLevel.Low
            WaterControlEnum.Normal_Water -> AbstractSeekBar.PowerWaterLevel.Middle
            WaterControlEnum.More_Water -> AbstractSeekBar.PowerWaterLevel.High
            else -> AbstractSeekBar.PowerWaterLevel.Middle
        }
    }

    /**
     * The rooms come from the map controller at the moment the sheet opens, so the list reflects
     * the map currently loaded there.
     */
    private fun showSchemeSheet(list: List<CleanScheme>) {
        schemeSelectDialog.setData(list, mapController.getRoom())
        schemeSelectDialog.show()
    }

}

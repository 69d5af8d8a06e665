/*
 * Loads a robot vacuum's settings and cleaning schedule, shows them as switches, text rows and a
 * volume bar, and sends each user change back through SweeperManager. getData merges the settings
 * and schedule requests, caches both results, and calls updateView only once the merged stream
 * completes. Each listener returns early until mSweeperSetting is loaded, and compares the new
 * widget state with the cached value so only real changes are sent. Voice and boost write the
 * cache after the request succeeds and repaint on error; do-not-disturb writes the cache first,
 * then sends. Time zone, map reset and calibration each ask for confirmation in a dialog first.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.lifecycle.Lifecycle
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.handleNetworkError
import com.netease.intelligent.base.util.showLoadView
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.widget.LoadView
import com.netease.intelligent.base.widget.dialog.CustomTimePickerDialog
import com.netease.intelligent.base.widget.visibleinfolist.VisibleButtonItem
import com.netease.intelligent.base.widget.visibleinfolist.VisibleSwitchItem
import com.netease.intelligent.base.widget.visibleinfolist.VisibleTextItem
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.model.DeviceControlTypeEnum
import com.netease.intelligent.sweeper.model.PreferenceTypeEnum
import com.netease.intelligent.sweeper.model.PreferenceValueEnum
import com.netease.intelligent.sweeper.model.SweeperScheduleData
import com.netease.intelligent.sweeper.model.SweeperSettingData
import com.netease.intelligent.sweeper.modules.event.RefreshMemoryMapListEvent
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.util.SweeperUtil
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/**
 * Activity holding the cached device state; every change path ends in updateView, which repaints
 * all widgets from mSweeperSetting.
 */
class SettingRobotActivity : BaseActivity() {

    private val mLoadView: LoadView by bindView(R.id.load_view)
    private val mTimeZoneTI: VisibleTextItem by bindView(R.id.ti_time_zone)
    private val mVoiceSI: VisibleSwitchItem by bindView(R.id.si_voice)
    private val mVoiceLL: LinearLayout by bindView(R.id.ll_voice)
    private val mVoiceSB: SeekBar by bindView(R.id.sb_voice)
    private val mDndSI: VisibleSwitchItem by bindView(R.id.si_dnd)
    private val mDndTimeStartSI: VisibleTextItem by bindView(R.id.ti_dnd_time_start)
    private val mDndTimeEndSI: VisibleTextItem by bindView(R.id.ti_dnd_time_end)
    private val mBoostSI: VisibleSwitchItem by bindView(R.id.si_boost)
    private val mResetMapTI: VisibleTextItem by bindView(R.id.ti_reset_map)
    private val mCalibrateSI: VisibleButtonItem by bindView(R.id.bi_calibrate)
    /**
     * 24-hour pattern used for the quiet-hour rows; created lazily on first use by updateView.
     */
    private val mDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("HH:mm")
    }
    /**
     * Used only by setDndMode to warn about clashing schedule entries; stays null if the schedule
     * request never emits.
     */
    private var mSweeperSchedule: SweeperScheduleData? = null
    /**
     * Single source of truth for the widgets; null until getData receives a SweeperSettingData,
     * and listeners do nothing while it is null.
     */
    internal var mSweeperSetting: SweeperSettingData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sweeper_setting_robot)

        init()
        getData()
    }

    private fun init() {
        window.setBackgroundDrawableResource(R.color.fill_4)

        // Retrying reruns both requests, replacing the cached settings and schedule.
        mLoadView.setRetryListener {
            getData()
        }

        mTimeZoneTI.setOnClickListener {
            mSweeperSetting ?: return@setOnClickListener

            syncTimeZone()
        }

        // Visibility follows the switch at once, even before settings load, so the volume row
        // hides or shows without a round trip.
        mVoiceSI.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mVoiceLL.visibility = View.VISIBLE
            } else {
                mVoiceLL.visibility = View.GONE
            }

            val setting = mSweeperSetting ?: return@setOnCheckedChangeListener
            // Sends only when the switch disagrees with the cache, e.g. cached voiceEnable 1 and
            // isChecked true sends nothing.
            if (isChecked != (setting.voiceEnable == 1)) {
                setVoice(isChecked, setting.volume)
            }
        }

        mVoiceSB.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val setting = mSweeperSetting ?: return
                // Progress is zero-based and volume one-based: progress 0 gives volume 1, and
                // updateView subtracts 1 the other way.
                val volume = seekBar.progress + 1
                // Checked only when the drag ends, so a drag sends at most one request and only if
                // the volume changed.
                if (setting.volume != volume) {
                    setVoice(mVoiceSI.isChecked(), volume)
                }
            }
        })

        mDndSI.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mDndTimeStartSI.visibility = View.VISIBLE
                mDndTimeEndSI.visibility = View.VISIBLE
            } else {
                mDndTimeStartSI.visibility = View.GONE
                mDndTimeEndSI.visibility = View.GONE
            }

            val setting = mSweeperSetting ?: return@setOnCheckedChangeListener
            // quietMode is stored as 1 or 0; a request goes out only when the switch differs from
            // it.
            if (isChecked != (setting.quietMode == 1)) {
                setDndMode(isChecked, setting.quietBeginTime, setting.quietEndTime)
            }
        }

        mDndTimeStartSI.setOnClickListener {
            val setting = mSweeperSetting ?: return@setOnClickListener
            // Quiet-hour times are stored as minutes and converted to a Calendar to seed the
            // picker; the chosen time replaces only the start, keeping the stored end.
            val timeStart = SweeperUtil.minuteToCalendar(setting.quietBeginTime)
            CustomTimePickerDialog.show(this, dftValue = timeStart, secondDisplay = false,
                    listener = object : CustomTimePickerDialog.CustomTimePickerDialogListener {
                        override fun onTimeSet(calendar: Calendar) {
                            setDndMode(mDndSI.isChecked(), SweeperUtil.calendarToMinute(calendar), setting.quietEndTime)
                        }
                    })
        }
        mDndTimeEndSI.setOnClickListener {
            val setting = mSweeperSetting ?: return@setOnClickListener
            // Same flow as the start picker, replacing only the end time and keeping the stored
            // start.
            val timeEnd = SweeperUtil.minuteToCalendar(setting.quietEndTime)
            CustomTimePickerDialog.show(this, dftValue = timeEnd, secondDisplay = false,
                    listener = object : CustomTimePickerDialog.CustomTimePickerDialogListener {
                        override fun onTimeSet(calendar: Calendar) {
                            setDndMode(mDndSI.isChecked(), setting.quietBeginTime, SweeperUtil.calendarToMinute(calendar))
                        }
                    })
        }

        mBoostSI.setOnCheckedChangeListener { _, isChecked ->
            val setting = mSweeperSetting ?: return@setOnCheckedChangeListener
            // carpetTurbo is stored as 1 or 0; matching values send nothing.
            if (isChecked != (setting.carpetTurbo == 1)) {
                setBoost(isChecked)
            }
        }

        mResetMapTI.setOnClickListener {
            resetMap()
        }

        mCalibrateSI.setOnClickListener {
            mSweeperSetting ?: return@setOnClickListener
            calibrate()
        }
    }

    private fun getData() {
        // merge emits the two results in whatever order they arrive; the doOnNext sorts them by
        // type, and the completion callback runs only if neither request errors, otherwise the
        // error is just logged.
        SweeperUtil.handleTimeout(Observable
                .merge(SweeperManager.get().getSweeperSetting(), SweeperManager.get().getSchedule()), this)
                .handleNetworkError(this)
                .showLoadView(this, mLoadView)
                .doOnNext {
                    when (it) {
                        is SweeperScheduleData -> mSweeperSchedule = it
                        is SweeperSettingData -> mSweeperSetting = it
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { L.exception(it) }, {
                    updateView()
                })
    }

    internal fun updateView() {
        val setting = mSweeperSetting ?: return

        // The stored zone is an offset in seconds; times 1000 gives the millisecond raw offset
        // that getAvailableIDs expects, e.g. 28800 becomes 28800000, and the first matching ID is
        // shown.
        TimeZone.getAvailableIDs(setting.timeZone * 1000)
                .firstOrNull()
                ?.let {
                    TimeZone.getTimeZone(it)
                }
                ?.let {
                    mTimeZoneTI.setText(getName(it))
                } ?: kotlin.run {
            // Default label used when no zone ID matches the stored offset.
            mTimeZoneTI.setText(getString(R.string.sweeper_setting_robot_time_zone_default))
        }
        mVoiceSI.setChecked(setting.voiceEnable == 1)
        mVoiceSB.progress = setting.volume - 1
        mDndSI.setChecked(setting.quietMode == 1)
        val timeStart = SweeperUtil.minuteToCalendar(setting.quietBeginTime)
        mDndTimeStartSI.setText(mDateFormat.format(timeStart.time))
        val timeEnd = SweeperUtil.minuteToCalendar(setting.quietEndTime)
        val timeEndStr = mDateFormat.format(timeEnd.time)
        // An end time not later than the start means quiet hours run past midnight, so the end is
        // shown with the next-day prefix, e.g. start 1320 (22:00) and end 420 (07:00).
        val nextDayStr = if (timeStart.before(timeEnd)) {
            timeEndStr
        } else {
            this@SettingRobotActivity.getString(R.string.sweeper_setting_robot_dnd_next_day) + timeEndStr
        }
        mDndTimeEndSI.setText(nextDayStr)
        mBoostSI.setChecked(setting.carpetTurbo == 1)
    }

    private fun syncTimeZone() {
        // Offers the phone's current default zone; rawOffset ignores daylight saving.
        val curTimeZone = TimeZone.getDefault()
        FlyDialog.build(this)
                .setTitle(R.string.sweeper_setting_robot_time_zone_title)
                .setMessage(message = this@SettingRobotActivity.getString(R.string.sweeper_setting_robot_time_zone_message,
                        getName(curTimeZone)))
                .setPositiveButton(R.string.sweeper_setting_robot_time_zone_positive) {
                    // Milliseconds to seconds, the unit updateView multiplies back, e.g. UTC+8
                    // gives 28800000 / 1000 = 28800.
                    val timeZone = curTimeZone.rawOffset / 1000
                    SweeperUtil.handleTimeoutWithoutMap(SweeperManager.get().setTimeZone(timeZone), this)
                            .handleNetworkError(this)
                            .showLoadingMask(this)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError {
                                // Shows a failure dialog; the subscribe error handler still logs
                                // the throwable afterwards.
                                FlyDialog.build(this)
                                        .setTitle(R.string.sweeper_setting_robot_time_zone_fail)
                                        .setPositiveButton(R.string.i_see)
                                        .show()
                            }
                            .subscribe({
                                showSuccMask(R.string.sweeper_setting_robot_time_zone_success)
                                // The cache is written only after the device accepted the new
                                // zone, and the widgets are then repainted from it.
                                val setting = mSweeperSetting ?: return@subscribe
                                setting.timeZone = timeZone
                                updateView()
                            }, { L.exception(it) })
                }
                .setNegativeButton(R.string.cancel)
                .show()
    }

    private fun setVoice(enable: Boolean, volume: Int) {
        // bindUntilEvent ends the request when the activity is destroyed, so callbacks do not
        // reach a destroyed screen.
        SweeperUtil.handleTimeoutWithoutMap(SweeperManager.get().setVoice(enable, volume)
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY), this)
                .handleNetworkError(this)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // Repaints from the unchanged cache, returning the switch and bar to the last
                    // confirmed values.
                    updateView()
                }
                .subscribe({
                    // Cache updated only on success with the values that were sent.
                    val setting = mSweeperSetting ?: return@subscribe
                    setting.voiceEnable = if (enable) 1 else 0
                    setting.volume = volume
                    updateView()
                }, { L.exception(it) })
    }

    /**
     * Internal so other code can apply quiet hours; does nothing before settings load.
     */
    internal fun setDndMode(enable: Boolean, timeStart: Int, timeEnd: Int) {
        val setting = mSweeperSetting ?: return
        // The cache and widgets change before the request is sent; the error path only logs and
        // does not restore earlier values.
        setting.quietMode = if (enable) 1 else 0
        setting.quietBeginTime = timeStart
        setting.quietEndTime = timeEnd
        updateView()

        SweeperUtil.handleTimeoutWithoutMap(SweeperManager.get().setDndMode(enable, timeStart, timeEnd)
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY), this)
                .handleNetworkError(this)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // The clash check runs only when quiet hours are on, using the same start and
                    // end that were sent.
                    if (enable) {
                        // an enabled schedule starting inside the quiet hours, which may wrap past midnight
                        val clash = mSweeperSchedule?.orderList?.filter { it.enable == 1 }?.any { schedule ->
                            val dayTime = schedule.dayTime
                            // Start not below end is treated as wrapping: with start 1320 and end
                            // 420, a schedule at 60 is in 0..420 and clashes, one at 720 does not.
                            // Equal start and end fall here, so every time of day clashes.
                            if (timeStart >= timeEnd) {
                                dayTime in 0..timeEnd || dayTime in timeStart..1440
                            } else {
                                // Non-wrapping window; both ends are inclusive, so a schedule
                                // exactly at the end time still clashes.
                                dayTime in timeStart..timeEnd
                            }
                        } ?: false
                        if (clash) {
                            showAlertMask(R.string.sweeper_setting_robot_dnd_clash_schedule)
                        }
                    }
                }
                .subscribe({}, { L.exception(it) })
    }

    private fun setBoost(enable: Boolean) {
        // The switch maps to the CarpetPressurize preference as Open or Close, stored back in the
        // cache as carpetTurbo 1 or 0.
        val value = if (enable) PreferenceValueEnum.Open else PreferenceValueEnum.Close
        SweeperUtil.handleTimeoutWithoutMap(SweeperManager.get().setPreference(PreferenceTypeEnum.CarpetPressurize, value)
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY), this)
                .handleNetworkError(this)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // Reverts the boost switch to the cached value.
                    updateView()
                }
                .subscribe({
                    val setting = mSweeperSetting ?: return@subscribe
                    setting.carpetTurbo = if (enable) 1 else 0
                    updateView()
                }, { L.exception(it) })
    }

    private fun resetMap() {
        FlyDialog.build(this)
                .setTitle(R.string.sweeper_setting_robot_reset_map_title)
                .setMessage(R.string.sweeper_setting_robot_reset_map_message)
                .setPositiveButton(R.string.ok) {
                    // Unlike the other requests, the loading mask is applied inside the timeout
                    // wrapper and no network-error handler is added; failures show the reset alert
                    // below.
                    SweeperUtil.handleTimeoutWithoutMap(SweeperManager.get().setDeviceControl(DeviceControlTypeEnum.ResetMap)
                            .showLoadingMask(this), this)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnError {
                                showAlertMask(R.string.sweeper_setting_robot_reset_map_fail)
                            }
                            .subscribe({
                                // Posted only on success so listeners for
                                // RefreshMemoryMapListEvent reload their map lists.
                                EventBus.getDefault().post(RefreshMemoryMapListEvent())
                                showSuccMask(R.string.sweeper_setting_robot_reset_map_success)
                            }, { L.exception(it) })
                }
                .setNegativeButton(R.string.cancel)
                .show()
    }

    private fun calibrate() {
        FlyDialog.build(this)
                .setTitle(R.string.sweeper_setting_robot_calibrate_title)
                .setMessage(R.string.sweeper_setting_robot_calibrate_message)
                .setPositiveButton(R.string.sweeper_setting_robot_calibrate_positive) {
                    // Calibration has no mSweeperSetting check of its own; the click listener does
                    // that before the dialog.
                    SweeperUtil.handleTimeoutWithoutMap(SweeperManager.get().setDeviceControl(DeviceControlTypeEnum.Calibrate), this)
                            .handleNetworkError(this)
                            .showLoadingMask(this, resources.getString(R.string.sweeper_setting_robot_calibrate_doing))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // Success needs both the response code and the result's rscode to
                                // be 0; a null result gives a null rscode, which is not 0, so the
                                // failure dialog shows.
                                if (it.code != 0 || it.result?.rscode != 0) {
                                    FlyDialog.build(this)
                                            .setTitle(R.string.sweeper_setting_robot_calibrate_fail_title)
                                            .setMessage(R.string.sweeper_setting_robot_calibrate_fail_message)
                                            .setPositiveButton(R.string.i_see)
                                            .show()
                                } else {
                                    FlyDialog.build(this)
                                            .setTitle(R.string.sweeper_setting_robot_calibrate_success_title)
                                            .setMessage(R.string.sweeper_setting_robot_calibrate_success_message)
                                            .setPositiveButton(R.string.i_see)
                                            .show()
                                }
                            }, { L.exception(it) })
                }
                .setNegativeButton(R.string.cancel)
                .show()
    }

    companion object {
        /**
         * The intent carries no extras, since the screen fetches all its data in onCreate.
         */
        fun buildIntent(context: Context): Intent {
            return Intent(context, SettingRobotActivity::class.java)
        }
    }

    /**
     * Short display name with daylight saving requested, used both in the list row and in the sync
     * confirmation message.
     */
    private fun getName(timeZone: TimeZone): String = timeZone.getDisplayName(true, TimeZone.SHORT)
}

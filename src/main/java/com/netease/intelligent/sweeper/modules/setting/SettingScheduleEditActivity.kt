/*
 * Edits one sweeper cleaning schedule and sends it to the device. onCreate fills mSchedule from
 * the intent (a passed schedule when editing, built defaults when adding) and wires listeners that
 * change mSchedule. updateView then renders the fields and row visibility from mSchedule, and
 * updateMap loads the image of the schedule's map. The confirm menu item is enabled only while
 * mIsChange is true. Tapping it runs three checks and then setSchedule, and on success returns the
 * schedule and memory maps as the activity result. Several members are internal so that the
 * listener and check objects, which receive this activity, can reach them.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.core.content.ContextCompat
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.RepeatMode
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.handleNetworkError
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.widget.SelectDialog
import com.netease.intelligent.base.widget.visibleinfolist.VisibleSwitchItem
import com.netease.intelligent.base.widget.visibleinfolist.VisibleTextItem
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.CleanScheme
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.model.ModeControlTypeEnum
import com.netease.intelligent.sweeper.model.PreferenceValueEnum
import com.netease.intelligent.sweeper.model.SweeperScheduleData
import com.netease.intelligent.sweeper.model.SweeperSettingData
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.map.MapController
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.MapMode
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.widget.PowerSeekBar
import com.netease.intelligent.sweeper.modules.widget.WaterSeekBar
import com.netease.intelligent.sweeper.util.SweeperUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat

/**
 * 扫地机定时编辑页。
 */
class SettingScheduleEditActivity : BaseActivity() {
    /**
     * Unsaved-change flag read by onPrepareOptionsMenu. Every place that sets it must also call
     * invalidateOptionsMenu, or the confirm item keeps its old enabled state.
     */
    internal var mIsChange: Boolean = false
    internal lateinit var mSchedule: SweeperScheduleData.SweeperSchedule
    /**
     * Drives the room switch's checked state and whether the map view shows in updateView. It
     * starts true only when the schedule already has at least one room.
     */
    internal var mIsWantToSelectRoom: Boolean = false
    internal var mMapDialog: SettingScheduleEditMapDialog? = null
    /**
     * Nullable. When it is null, updateView hides the map row, room switch and map view, and
     * updateMap loads nothing.
     */
    internal var mMemoryMaps: MemoryMaps? = null

    internal val mContentSV: ScrollView by bindView((R.id.sv_content))
    private val mTimeTI: VisibleTextItem by bindView(R.id.ti_time)
    private val mRepeatTI: VisibleTextItem by bindView(R.id.ti_repeat)
    private val mModeTI: VisibleTextItem by bindView(R.id.ti_mode)
    internal val mSchemeTI: VisibleTextItem by bindView(R.id.ti_scheme)
    private val mMapTI: VisibleTextItem by bindView(R.id.ti_map)
    private val mPowerLL: LinearLayout by bindView(R.id.ll_power)
    private val mPowerSB: PowerSeekBar by bindView(R.id.sb_power)
    private val mWaterLL: LinearLayout by bindView(R.id.ll_water)
    private val mWaterSB: WaterSeekBar by bindView(R.id.sb_water)
    private val mDoubleCleanSI: VisibleSwitchItem by bindView(R.id.si_double_clean)
    private val mRoomSI: VisibleSwitchItem by bindView(R.id.si_room)
    private val mMapView: MapView by bindView(R.id.map_img)
    /**
     * The non-null cast throws if the intent lacks PARAM_SETTING.
     */
    internal val mSetting: SweeperSettingData by lazy {
        intent.getSerializableExtra(PARAM_SETTING) as SweeperSettingData
    }
    /**
     * Edit versus add depends only on whether the schedule extra exists. buildIntent leaves it out
     * when given a null schedule.
     */
    private val mIsEdit: Boolean by lazy {
        intent.hasExtra(PARAM_SCHEDULE)
    }
    private val mDateFormat: SimpleDateFormat by lazy {
        MDateFormatInitializer()
    }
    internal val mMapControl: MapController by lazy {
        MMapControlInitializer()
    }
    /**
     * Empty until loadSchemes succeeds. After that, position 0 holds null for "不使用", and positions
     * line up with the select dialog's items.
     */
    internal val mSchemes: MutableList<CleanScheme?> by lazy {
        MSchemesInitializer().toMutableList<CleanScheme?>()
    }

    /**
     * init must run first because updateView and updateMap read the lateinit mSchedule.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sweeper_activity_setting_schedule_edit)
        init()
        updateView()
        updateMap()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.app_bar_confirm, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // A null menu skips this step through the safe calls.
        menu?.findItem(R.id.menu_confirm)?.isEnabled = mIsChange
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // save runs asynchronously; the item is still passed on to super.
        if (item.itemId == R.id.menu_confirm) {
            save()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun init() {
        // Read before buildDefaultSchedule, which takes its default mapId from these maps.
        mMemoryMaps = intent.getSerializableExtra(PARAM_MEMORY_MAP) as MemoryMaps?
        window.setBackgroundDrawableResource(R.color.fill_4)
        if (mIsEdit) {
            setTitle(R.string.sweeper_setting_schedule_edit_title)
            mSchedule = intent.getSerializableExtra(PARAM_SCHEDULE) as SweeperScheduleData.SweeperSchedule
            // An untouched existing schedule cannot be confirmed.
            mIsChange = false
        } else {
            setTitle(R.string.sweeper_setting_schedule_edit_title_add)
            mSchedule = buildDefaultSchedule()
            // A new schedule can be confirmed at once with its defaults.
            mIsChange = true
        }
        // Null rooms and an empty list both give false.
        mIsWantToSelectRoom = mSchedule.rooms?.isNotEmpty() == true
        mMapView.setZOrderOnTop(true)
        mMapControl.setupWithView(mMapView)
        // The map is used only for picking rooms, with scaling turned off.
        mMapControl.setMode(MapMode.SelectRoomExcludeForbid)
        mMapControl.setAllowScale(false)

        mTimeTI.setOnClickListener(SettingScheduleEditTimeClickListener(this))
        mRepeatTI.setOnClickListener(SettingScheduleEditRepeatClickListener(this))
        mModeTI.setOnClickListener(SettingScheduleEditModeClickListener(this))
        // Schemes are offered only in Pro builds; updateView also checks isPro before hiding rows
        // for a chosen scheme.
        mSchemeTI.visibility = if (SweeperConfig.isPro()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        mSchemeTI.setOnClickListener {
            // The first tap loads the list and later taps reuse it. A failed load leaves the list
            // empty, so the next tap retries. A successful load with no schemes still adds the
            // null entry, so it is never refetched.
            if (mSchemes.isEmpty()) {
                loadSchemes()
            } else {
                showSchemeDialog()
            }
        }
        mMapTI.setOnClickListener(SettingScheduleEditMapClickListener(this))
        mPowerSB.setPowerWaterListener { level ->
            mSchedule.windPower = SweeperUtil.powerLevelToEnum(level).value
            mIsChange = true
            invalidateOptionsMenu()
        }
        mWaterSB.setPowerWaterListener { level ->
            mSchedule.waterControl = SweeperUtil.waterLevelToEnum(level).value
            mIsChange = true
            invalidateOptionsMenu()
        }
        mDoubleCleanSI.setOnCheckedChangeListener { _, isChecked ->
            mSchedule.repeatClean = if (isChecked) {
                1
            } else {
                0
            }
            mIsChange = true
            invalidateOptionsMenu()
        }
        mRoomSI.setOnCheckedChangeListener(SettingScheduleEditRoomToggleListener(this))
        mMapControl.setRoomSelectListener(SettingScheduleEditRoomsSelectedListener(this))
    }

    private fun loadSchemes() {
        // Clearing first avoids duplicates if a load is started while an earlier one filled the
        // list.
        mSchemes.clear()
        val sweeperManager = SweeperManager.get()
        var single = sweeperManager.getCleanScheme(mSchedule.mapId, SettingScheduleEditErrorFilter)
        single = single.showLoadingMask(this)
        single.observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { rsp ->
                mSchemes.add(null)
                mSchemes += rsp.list
                showSchemeDialog()
            }, Consumer { e ->
                FlyDialog.build(this)
                    .setTitle(R.string.sweeper_scheme_load_fail_title)
                    .setMessage(R.string.sweeper_scheme_load_fail_desc)
                    .setPositiveButton(R.string.i_see)
                    .showRealCommonDialog()
            })
    }

    private fun showSchemeDialog() {
        // The current room is passed to each scheme's name for display.
        val currentRoom = mMapControl.getRoom()
        val builder = SelectDialog.Builder(this)
        for (item in mSchemes) {
            val text = item?.name(
                currentRoom,
                ContextCompat.getColor(this, R.color.gray_700B_A4AEBD)
            ) ?: "不使用"
            builder.addItem(
                text,
                selected = mSchedule.cleanSchemeId == (item?.cleanSchemeId ?: 0L)
            )
        }
        builder.setOnSingleSelectListener { selectPos ->
            val selItem = mSchemes[selectPos]
            // selectPos indexes mSchemes directly, which relies on the dialog items being added in
            // list order.
            mSchedule.cleanSchemeId = selItem?.cleanSchemeId ?: 0L
            mIsChange = true
            // Refreshed because choosing or clearing a scheme changes which rows are visible.
            updateView()
            invalidateOptionsMenu()
        }
        builder.show()
    }

    internal fun updateView() {
        val schedule = mSchedule
        mTimeTI.text = mDateFormat.format(SweeperUtil.minuteToCalendar(schedule.dayTime).time)

        val mode = SweeperUtil.weekdayToRepeatMode(schedule.repeat, schedule.weekday)
        mRepeatTI.text = mode.getTypeString(this)

        mModeTI.text = schedule.cleanMode.getString(this)

        // Only positive ids count as chosen. Any other value shows "不使用".
        mSchemeTI.text = if (schedule.cleanSchemeId > 0L) {
            "已选择"
        } else {
            "不使用"
        }

        // The power and water bars adapt to the clean mode mapped through toMode. A level is
        // applied only when the stored value converts, otherwise the bar keeps its current level.
        mPowerSB.setWorkMode(toMode(schedule.cleanMode))
        SweeperUtil.powerWaterValueToLevel(schedule.windPower)?.let {
            mPowerSB.setPowerWaterLevel(it)
        }
        mWaterSB.setWorkMode(toMode(schedule.cleanMode))
        SweeperUtil.powerWaterValueToLevel(schedule.waterControl)?.let {
            mWaterSB.setPowerWaterLevel(it)
        }
        mDoubleCleanSI.setChecked(schedule.repeatClean == 1)

        val memoryMaps = mMemoryMaps
        // With a scheme chosen in Pro, every per-run option row is hidden and only the map name
        // remains.
        if (SweeperConfig.isPro() &&
            0L != schedule.cleanSchemeId) {
            // 选择了清扫方案时，隐藏控制模式、清扫强度、拖地强度、双拖、选房间等
            mModeTI.visibility = View.GONE
            mPowerLL.visibility = View.GONE
            mWaterLL.visibility = View.GONE
            mDoubleCleanSI.visibility = View.GONE
            mRoomSI.visibility = View.GONE
            mMapView.visibility = View.GONE

            if (null != memoryMaps) {
                mMapTI.visibility = View.VISIBLE
                // Falls back to the unnamed label when the map id is not in the list or its name
                // is empty.
                mMapTI.text = memoryMaps.mapList
                    ?.find { it.mapId == schedule.mapId }?.mapName
                        ?.takeIf { it.isNotEmpty() } ?: getString(R.string.sweeper_map_manage_unnamed)
            }
            else {
                mMapTI.visibility = View.GONE
            }
        }
        else {
            mModeTI.visibility = View.VISIBLE
            mPowerLL.visibility = View.VISIBLE
            mWaterLL.visibility = View.VISIBLE
            mDoubleCleanSI.visibility = View.VISIBLE
            if (null != memoryMaps) {
                mMapTI.visibility = View.VISIBLE
                // A specific map needs a non-empty map list and a non-zero mapId. Otherwise the
                // row reads as unlimited and room picking is unavailable.
                if (!memoryMaps.mapList.isNullOrEmpty() && 0L != schedule.mapId) {
                    mMapTI.text = memoryMaps.mapList
                        ?.find { it.mapId == schedule.mapId }?.mapName
                        ?.takeIf { it.isNotEmpty() } ?: getString(R.string.sweeper_map_manage_unnamed)

                    if (schedule.cleanMode == ModeControlTypeEnum.AutoClean) {
                        // 仅自动清扫可以选房间
                        mRoomSI.visibility = View.VISIBLE
                        // The switch is set from the flag, not from rooms, so a toggled-on switch
                        // with no rooms picked yet stays on.
                        mRoomSI.setChecked(mIsWantToSelectRoom)
                        mMapView.visibility = if (mIsWantToSelectRoom) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        // Rooms are selected on the controller even while the map view is hidden.
                        mMapControl.selectRoom(schedule.rooms)
                    } else {
                        // 非自动清扫不可以选房间
                        mRoomSI.visibility = View.GONE
                        mMapView.visibility = View.GONE
                    }
                } else {
                    mMapTI.text = getString(R.string.sweeper_setting_schedule_edit_map_unlimited)
                    mRoomSI.visibility = View.GONE
                    mMapView.visibility = View.GONE
                }
            } else {
                mMapTI.visibility = View.GONE
                mRoomSI.visibility = View.GONE
                mMapView.visibility = View.GONE
            }
        }
    }

    internal fun updateMap() {
        val schedule = mSchedule
        // Nothing happens unless the schedule's mapId matches a listed map that has a URL.
        mMemoryMaps?.mapList
            ?.find { it.mapId == schedule.mapId }?.mapUrl?.let { mapUrl ->
                mMapControl.clear()
                mMapControl.setMapUrl(mapUrl, onSuccess = {
                    mMapControl.selectRoom(schedule.rooms)
                }, onFail = {
                    FlyDialog.build(this)
                        .setTitle(R.string.sweeper_setting_schedule_edit_load_map_fail)
                        .setPositiveButton(R.string.i_see)
                        .show()
                })
            }
    }

    private fun save() {
        // Only the wording differs between editing and adding; the save path is the same.
        val (waitMsg, successMsg, failMsg) = if (mIsEdit) {
            Triple(getString(R.string.sweeper_saving),
                    getString(R.string.sweeper_save_success),
                    getString(R.string.sweeper_save_fail))
        } else {
            Triple(getString(R.string.sweeper_setting_schedule_edit_add_doing),
                    getString(R.string.sweeper_setting_schedule_edit_add_success),
                    getString(R.string.sweeper_setting_schedule_edit_add_fail))
        }

        // setSchedule is sent only after every check has emitted. An error in any check skips it.
        saveCheck().flatMap {
            saveImpl(mSchedule)
        }.showLoadingMask(this, waitMsg)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                showAlertMask(failMsg)
            }
            .subscribe(FunctionConsumer {
                showSuccMask(successMsg)
                // Closes the page only after a successful send.
                finishSuccessfully()
            }, Consumer(ExceptionLogFunction(L)))
    }

    private fun saveCheck(): Observable<Any> {
        val schedule = mSchedule
        // The checks start on a new thread and run in a fixed order, each flatMapped after the
        // previous one.
        return Observable.just(0).subscribeOn(Schedulers.newThread())
            .flatMap(SaveCheckFirst(this, schedule))
            .flatMap(SaveCheckSecond(this, schedule))
            .flatMap(SaveCheckThird(this, schedule))
    }

    private fun saveImpl(schedule: SweeperScheduleData.SweeperSchedule): Observable<out Any> {
        // weekday is recomputed from repeat, weekday and dayTime before sending, so the stored
        // code matches the displayed repeat mode.
        schedule.weekday = SweeperUtil.repeatModeToWeekday(
            SweeperUtil.weekdayToRepeatMode(schedule.repeat, schedule.weekday),
            schedule.dayTime
        )
        // Wraps the request with timeout and network-error handling tied to this activity.
        return SweeperUtil.handleTimeoutWithoutMap(SweeperManager.get().setSchedule(schedule), this)
            .handleNetworkError(this)
    }

    private fun finishSuccessfully() {
        val intent = Intent()
        // The caller gets the edited schedule plus the memory maps under the RESULT_ keys.
        intent.putExtra(RESULT_SCHEDULE, mSchedule)
        intent.putExtra(RESULT_MEMORY_MAP, mMemoryMaps)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun buildDefaultSchedule(): SweeperScheduleData.SweeperSchedule {
        val item = SweeperScheduleData.SweeperSchedule()
        // Without memory maps the id is 0, which updateView shows as the unlimited map.
        item.mapId = mMemoryMaps?.currentMapId ?: 0L
        // Each new schedule gets a fresh id from buildId.
        item.orderId = SweeperUtil.buildId()
        item.enable = 1
        item.repeat = 1
        item.weekday = RepeatMode.fromType(RepeatMode.Type.EveryDay).code
        item.dayTime = 960
        item.cleanMode = ModeControlTypeEnum.AutoClean
        item.windPower = PreferenceValueEnum.PowerMiddle.value
        item.waterControl = PreferenceValueEnum.WaterMiddle.value
        item.repeatClean = 0
        // No rooms, so mIsWantToSelectRoom starts false for a new schedule.
        item.rooms = null
        item.roomsName = null
        return item
    }

    /**
     * The when has no else branch, so adding a ModeControlTypeEnum value stops compiling until it
     * is mapped here.
     */
    private fun toMode(mode: ModeControlTypeEnum): WorkModeEnum {
        return when (mode) {
            ModeControlTypeEnum.AutoClean -> {
                WorkModeEnum.Auto_Cleaning
            }
            ModeControlTypeEnum.SideClean -> {
                WorkModeEnum.Side_Cleaning
            }
            ModeControlTypeEnum.MopClean -> {
                WorkModeEnum.Mop_Cleaning
            }
            ModeControlTypeEnum.Charge -> {
                WorkModeEnum.Recharge
            }
            ModeControlTypeEnum.SpotClean -> {
                WorkModeEnum.Spot_Cleaning
            }
            ModeControlTypeEnum.AreaClean -> {
                WorkModeEnum.Zone_Cleaning
            }
            ModeControlTypeEnum.PatrolClean -> {
                WorkModeEnum.Patrol_Cleaning
            }
        }
    }

    companion object {

        const val PARAM_SCHEDULE = "schedule"
        const val PARAM_SETTING = "setting"
        const val PARAM_MEMORY_MAP = "memory_map"

        /**
         * Pass a null schedule to open in add mode. The setting extra is required, while memoryMap
         * may be null.
         */
        fun buildIntent(context: Context,
                        schedule: SweeperScheduleData.SweeperSchedule?,
                        setting: SweeperSettingData, memoryMap: MemoryMaps?): Intent {
            val intent = Intent(context, SettingScheduleEditActivity::class.java)
            schedule?.let {
                intent.putExtra(PARAM_SCHEDULE, it)
            }
            intent.putExtra(PARAM_SETTING, setting)
            intent.putExtra(PARAM_MEMORY_MAP, memoryMap)
            return intent
        }

        /**
         * These keys share string values with PARAM_SCHEDULE and PARAM_MEMORY_MAP but name the
         * result extras.
         */
        const val RESULT_SCHEDULE = "schedule"
        const val RESULT_MEMORY_MAP = "memory_map"
    }
}

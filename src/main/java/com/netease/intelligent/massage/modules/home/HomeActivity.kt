/*
 * Drives the home screen of a Bluetooth massage device: it connects through the focused
 * equipment's worker, reads the device state, then keeps the screen and the device in step.
 * onCreate fails fast if there is no worker, builds the controls in init, shows the disconnected
 * look and starts the Bluetooth connection. A one-shot snapshot (getDeviceData) and long-lived
 * listeners (listenDeviceData) feed the update* methods, which redraw views and cache the latest
 * models in the m* state fields. User actions go through the set* methods, which redraw locally
 * first and then write to the device. A local one-second countdown stands in for the running
 * timer.
 */
package com.netease.intelligent.massage.modules.home

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.AnimationView
import com.netease.intelligent.base.widget.Switch
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.massage.R
import com.netease.intelligent.massage.config.MassageConfig
import com.netease.intelligent.massage.manager.MassageManager
import com.netease.intelligent.massage.manager.MassageWorker
import com.netease.intelligent.massage.model.ControlState
import com.netease.intelligent.massage.model.Electric
import com.netease.intelligent.massage.model.HeatState
import com.netease.intelligent.massage.model.HeatTiming
import com.netease.intelligent.massage.model.RunningTiming
import com.netease.intelligent.massage.model.Timing
import com.netease.intelligent.massage.model.UsbState
import com.netease.intelligent.massage.model.Version
import com.netease.intelligent.massage.modules.setting.SettingActivity
import com.netease.intelligent.massage.widget.wheelview.StrWheelView
import com.netease.intelligent.massage.widget.wheelview.TimeWheelView
import com.netease.intelligent.massage.widget.wheelview.TosAdapterView
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 主页
 */
class HomeActivity : BaseActivity() {
    /**
     * Log tag passed to every L.debug call in this class.
     */
    internal val TAG = "massage_home"
    /**
     * Polling period, in seconds, for reading the battery level while an electric-capable device
     * is connected.
     */
    private val ELECTRIC_PERIOD = 10L

    private val mNameTV: TextView by bindView(R.id.tv_name)

    private val mElectricIV: ImageView by bindView(R.id.iv_electric)
    private val mChargingIV: ImageView by bindView(R.id.iv_charging)
    private val mStatusAV: AnimationView by bindView(R.id.av_status)
    private val mStatusIV: ImageView by bindView(R.id.iv_status)
    private val mStatusTV: TextView by bindView(R.id.tv_status)

    private val mPartShoulderTV: TextView by bindView(R.id.tv_part_shoulder)
    private val mPartBackTV: TextView by bindView(R.id.tv_part_back)
    private val mPartWaistTV: TextView by bindView(R.id.tv_part_waist)
    private val mPartLimbTV: TextView by bindView(R.id.tv_part_limb)

    private val mModeAutoTV: TextView by bindView(R.id.tv_mode_auto)
    private val mModeTappingTV: TextView by bindView(R.id.tv_mode_tapping)
    private val mModePressTV: TextView by bindView(R.id.tv_mode_press)
    private val mModeKneadTV: TextView by bindView(R.id.tv_mode_knead)
    private val mModeKneadSecondTV: TextView by bindView(R.id.tv_mode_knead_second)
    private val mModeTuiNaTV: TextView by bindView(R.id.tv_mode_tui_na)

    private val mHeatTV: TextView by bindView(R.id.tv_heat)
    internal val mHeatSwitch: Switch by bindView(R.id.switch_heat)
    internal val mHeatLowTV: TextView by bindView(R.id.tv_heat_low)
    internal val mHeatMiddleTV: TextView by bindView(R.id.tv_heat_middle)
    internal val mHeatHighTV: TextView by bindView(R.id.tv_heat_high)

    private val mPlayBtn: Button by bindView(R.id.iv_play)

    private val mTimeWV: TimeWheelView by bindView(R.id.wv_time)

    internal val mStrengthWV: StrWheelView by bindView(R.id.wv_strength)
    internal val mStrengthCoverIV: ImageView by bindView(R.id.iv_strength_cover)

    /**
     * Written by getData's doOnNext on an io thread, not on the main thread.
     */
    private var mEquip: Equip? = null
    /**
     * Left uninitialized when no worker is found, which is why onDestroy checks isInitialized
     * before closing it.
     */
    internal lateinit var mWorker: MassageWorker
    /**
     * Latest control state seen on screen or sent to the device; null until the first one arrives,
     * so every Running check fails before then.
     */
    internal var mControlState: ControlState? = null
    internal var mTiming: Timing? = null
    internal var mHeatState: HeatState? = null
    internal var mUsbState: UsbState? = null
    /**
     * Cached by updateRunningTiming on every countdown tick.
     */
    internal var mRunningTiming: RunningTiming? = null

    /**
     * Makes sure the low-battery dialog shows once per stretch at or below 20 percent;
     * updateElectric clears it when the level reaches a higher band.
     */
    private var mHadHintElectric = false

    /**
     * Subscription of the local countdown; it is replaced on each countdown start and disposed on
     * stop or disconnect.
     */
    private var mRunningTimingDisposable: Disposable? = null

    /**
     * Wheel position, not strength value: position p holds strength p + 1, the same mapping the
     * cover image uses.
     */
    internal var mLastSelectStrength: Int? = null
    /**
     * Wheel position of the last time acted on, so a fling that ends where it started sends
     * nothing.
     */
    private var mLastSelectTime: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.massage_activity_home)

        // With no worker the screen cannot work: alert, finish and return before init or any use
        // of the lateinit field.
        mWorker = MassageManager.getWorker(this) ?: run {
            showAlertMask(R.string.data_error)
            finish()
            return
        }

        // init must run before the updates below because it sets the default selections and
        // listeners they rely on.
        init()

        getData()

        // Shows the disconnected state until a connect succeeds, so the screen never looks live
        // before the device answers.
        updateDisconnect()

        connectDevice()

        // Subscribes to the focused equipment a second time, with its own consumer and error
        // handler, apart from getData's subscription.
        MassageManager.getFocusEquip()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EquipEventConsumer, Consumer(CreateErrorHandler()))
    }

    override fun onDestroy() {
        super.onDestroy()
        // onCreate can finish before mWorker is assigned; touching an unassigned lateinit would
        // throw here.
        if (::mWorker.isInitialized) {
            mWorker.close()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.massage_home, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item falls to else and is passed to the superclass unchanged.
        when (item?.itemId) {
            R.id.menu_setting -> {
                goSetting()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun init() {
        mStatusIV.setImageResource(mWorker.getStopStatusIcon())

        mStatusAV.setAnimationName(mWorker.getStatusAnimation())
        // -1 makes the running animation loop until cancelAnimation is called.
        mStatusAV.repeatCount = -1

        // Shared by the four part labels: it clears all of them, highlights the clicked one and
        // sends the new part only while running. When stopped the choice is only visual and is
        // read back by getSelectedControlState on start.
        val selectPartListener = View.OnClickListener {
            deselect(mPartShoulderTV)
            deselect(mPartBackTV)
            deselect(mPartWaistTV)
            deselect(mPartLimbTV)

            val tv = it as TextView
            select(tv)

            val controlState = mControlState
            if (controlState != null && controlState.state == ControlState.State.Running) {
                // Changes the cached state object in place, so mControlState already holds the new
                // part before setControlState redraws and sends it.
                controlState.part = tv.tag as ControlState.Part

                setControlState(controlState)
            }
        }
        // Each label's tag carries its Part, which the listener casts back; an untagged view here
        // would throw a ClassCastException on click.
        mPartShoulderTV.tag = ControlState.Part.Shoulder
        mPartShoulderTV.setOnClickListener(selectPartListener)
        mPartBackTV.tag = ControlState.Part.Back
        mPartBackTV.setOnClickListener(selectPartListener)
        mPartWaistTV.tag = ControlState.Part.Waist
        mPartWaistTV.setOnClickListener(selectPartListener)
        mPartLimbTV.tag = ControlState.Part.Limb
        mPartLimbTV.setOnClickListener(selectPartListener)
        // Default part before any device state arrives.
        select(mPartShoulderTV)

        // Only one knead label is visible at a time: the plain one without TuiNa support, the
        // second one beside TuiNa when supported.
        if (!mWorker.isSupportTuiNa()) {
            mModeKneadTV.visibility = View.VISIBLE
            mModeKneadSecondTV.visibility = View.GONE
            mModeTuiNaTV.visibility = View.GONE
        } else {
            mModeKneadTV.visibility = View.GONE
            mModeKneadSecondTV.visibility = View.VISIBLE
            mModeTuiNaTV.visibility = View.VISIBLE
        }

        // Same select-then-send pattern as the part listener, over all six mode labels, including
        // the hidden ones.
        val selectModeListener = View.OnClickListener {
            deselect(mModeAutoTV)
            deselect(mModeTappingTV)
            deselect(mModePressTV)
            deselect(mModeKneadTV)
            deselect(mModeKneadSecondTV)
            deselect(mModeTuiNaTV)

            val tv = it as TextView
            select(tv)

            val controlState = mControlState
            if (controlState != null && controlState.state == ControlState.State.Running) {
                controlState.mode = tv.tag as ControlState.Mode

                setControlState(controlState)
            }
        }
        mModeAutoTV.tag = ControlState.Mode.Auto
        mModeAutoTV.setOnClickListener(selectModeListener)
        mModeTappingTV.tag = ControlState.Mode.Tapping
        mModeTappingTV.setOnClickListener(selectModeListener)
        mModePressTV.tag = ControlState.Mode.Press
        mModePressTV.setOnClickListener(selectModeListener)
        mModeKneadTV.tag = ControlState.Mode.Knead
        mModeKneadTV.setOnClickListener(selectModeListener)
        // Both knead labels map to Mode.Knead, so either one yields the same mode.
        mModeKneadSecondTV.tag = ControlState.Mode.Knead
        mModeKneadSecondTV.setOnClickListener(selectModeListener)
        mModeTuiNaTV.tag = ControlState.Mode.TuiNa
        mModeTuiNaTV.setOnClickListener(selectModeListener)
        select(mModeAutoTV)

        // The switch starts unchecked; updateHeatState later sets it from the device.
        if (mWorker.isSupportHeat()) {
            mHeatTV.visibility = View.VISIBLE
            mHeatSwitch.visibility = View.VISIBLE
            mHeatSwitch.isChecked = false
        } else {
            mHeatTV.visibility = View.GONE
            mHeatSwitch.visibility = View.GONE
        }
        // Level labels stay hidden until updateHeatState reports a level other than Close.
        mHeatLowTV.visibility = View.GONE
        mHeatMiddleTV.visibility = View.GONE
        mHeatHighTV.visibility = View.GONE
        mHeatSwitch.setOnCheckedChangeListener(HeatSwitchCheckedListener(this))
        // A level click first needs a connected device with USB power inserted; the selection then
        // changes on screen, and a HeatState holding only the tagged level is sent only while the
        // massage runs.
        val selectHeatListener = View.OnClickListener {
            if (!checkOpenHeat()) {
                return@OnClickListener
            }

            mHeatLowTV.isSelected = false
            mHeatMiddleTV.isSelected = false
            mHeatHighTV.isSelected = false

            // Selection is kept even when not running, so getSelectedHeatState picks it up on the
            // next start.
            it.isSelected = true

            val controlState = mControlState
            if (controlState == null || controlState.state != ControlState.State.Running) {
                return@OnClickListener
            }

            if (!checkOpenHeat()) {
                return@OnClickListener
            }

            val heatState = HeatState()
            heatState.state = it.tag as HeatState.State

            setHeatState(heatState)
        }
        mHeatLowTV.tag = HeatState.State.Low
        mHeatLowTV.setOnClickListener(selectHeatListener)
        mHeatMiddleTV.tag = HeatState.State.Middle
        mHeatMiddleTV.setOnClickListener(selectHeatListener)
        mHeatHighTV.tag = HeatState.State.High
        mHeatHighTV.setOnClickListener(selectHeatListener)
        // Middle is the level used if heat is switched on before the device reports one.
        mHeatMiddleTV.isSelected = true

        // One button does three jobs: reconnect when disconnected, otherwise stop while running or
        // start while stopped.
        mPlayBtn.setOnClickListener {
            if (!mWorker.isConnected()) {
                connectDevice()

                return@setOnClickListener
            }

            if (mControlState?.state == ControlState.State.Running) {
                stop()
            } else {
                start()
            }
        }

        // Wheel items go up to the worker's maximum; position p is assumed to hold minute p + 1,
        // so a default of 15 selects position 14.
        mTimeWV.adapter = HomeTimeAndStrengthAdapter(this, mWorker.getMaxTimingConfig())
        // A default of 0 or less leaves the wheel at its initial position.
        if (mWorker.getDefaultTimingConfig() > 0) {
            mTimeWV.setSelection(mWorker.getDefaultTimingConfig() - 1)
        }
        // Taken after setSelection so the first fling is compared with the default position.
        mLastSelectTime = mTimeWV.selectedItemPosition
        mTimeWV.setOnEndFlingListener {
            val newSelectedTime = it.selectedItemPosition

            // Flinging back to the same position sends nothing.
            if (mLastSelectTime != null && newSelectedTime == mLastSelectTime) {
                return@setOnEndFlingListener
            }

            // The item value, not the position, is the minute count sent to the device.
            val time = it.selectedItem as Int

            L.debug(TAG, "time select:$time")

            // While running, a new time is sent and the local countdown restarts from zero elapsed
            // for the full new length; when stopped, the value waits for start.
            if (mControlState?.state == ControlState.State.Running) {
                val timing = HeatTiming()
                timing.minute = time

                setTiming(timing)

                countDownRunningTiming(timing.minute)
            }

            // Updated whether or not anything was sent, so the comparison is always against the
            // last settled position.
            mLastSelectTime = it.selectedItemPosition
        }

        // Same adapter as the time wheel, sized by the maximum strength.
        mStrengthWV.adapter = HomeTimeAndStrengthAdapter(this, mWorker.getMaxStrengthConfig())
        val defaultStrength = mWorker.getDefaultStrengthConfig()
        if (defaultStrength > 0) {
            mStrengthWV.setSelection(defaultStrength - 1)

            // The cover image takes the strength value, i.e. position + 1.
            mStrengthCoverIV.setImageResource(mWorker.getStrengthCoverImage(defaultStrength))
        }
        // Read after setSelection, so it holds defaultStrength - 1, or the initial position when
        // there is no default.
        mLastSelectStrength = mStrengthWV.selectedItemPosition
        mStrengthWV.setOnItemSelectedListener(object : TosAdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: TosAdapterView<*>?, view: View?, position: Int,
                    id: Long) {
                // Position 2 shows the cover for strength 3; this fires on every selection change,
                // including programmatic ones.
                mStrengthCoverIV.setImageResource(mWorker.getStrengthCoverImage(position + 1))
            }

            override fun onNothingSelected(parent: TosAdapterView<*>?) {
                mStrengthCoverIV.setImageResource(R.drawable.massage_bg_home_strength)
            }
        })
        // Fling end on the strength wheel is handled by a separate listener that holds this
        // activity.
        mStrengthWV.setOnEndFlingListener(StrengthEndFlingListener(this))

        // Watches this product's equipment events for as long as the lifecycle binding allows;
        // type 1 finishes the screen, type 2 with a non-null equip refreshes the shown name, and
        // other types are ignored.
        EquipPresenter.get(MassageConfig.productId)
            .flow()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(life)
            .subscribe(Consumer {
                when (it.type) {
                    1 -> {
                        finish()
                    }
                    2 -> {
                        it.equip?.run {
                            updateEquip(this)
                        }
                    }
                    else -> {

                    }
                }
            }, Consumer(InitErrorHandler()))
    }

    /**
     * Loads the focused equipment on an io thread, keeps it in mEquip there, then shows its alias
     * on the main thread.
     */
    private fun getData() {
        MassageManager.getFocusEquip()
                .subscribeOn(Schedulers.io())
                .doOnNext {
                    mEquip = it
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    updateEquip(it)
                }, Consumer(GetDataErrorHandler(L)))
    }

    /**
     * Starts Bluetooth with a scan callback holding this activity and a callback that holds
     * nothing.
     */
    private fun connectDevice() {
        mWorker.openBluetooth(ConnectDeviceScan(this), ConnectDeviceNoop)
    }

    /**
     * Offers a reconnect that runs the same connect path as the play button.
     */
    private fun showDisconnectHint() {
        FlyDialog.build(this)
            .setTitle(R.string.massage_home_disconnect)
            .setPositiveButton(R.string.massage_home_reconnect) {
                connectDevice()
            }
            .setNegativeButton(R.string.cancel)
            .show()
    }

    private fun goSetting() {
        startActivity(SettingActivity.buildIntent(this))
    }

    /**
     * Subscribes to every device stream at once on one shared new thread, each bound to ON_DESTROY
     * so they all end with the screen. Heat, USB and electric streams are opened only when the
     * worker supports them.
     */
    internal fun listenDeviceData() {
        // One scheduler object for all streams here, rather than a new one per subscribeOn call.
        val scheduler = Schedulers.newThread()

        mWorker.listenConnect()
                .subscribeOn(scheduler)
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                // Only disconnects pass. A successful connect is handled by the openBluetooth
                // success callback, a failed one by its alert.
                .filter(DisconnectEventPredicate)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    showDisconnectHint()

                    // The countdown stops on disconnect, so the timer text does not keep running
                    // for a lost device.
                    stopCountDownRunningTiming()

                    updateDisconnect()
                }, Consumer(ListenDeviceDataErrorLoggerFirst()))

        // Each pushed control state first refreshes mHeatState from the device, then the original
        // state is passed on. defaultIfEmpty keeps the state flowing when the heat read is empty.
        mWorker.listenControlState()
                .subscribeOn(scheduler)
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .flatMap { controlState ->
                    mWorker.getHeatState()
                            .doOnNext { heatState ->
                                mHeatState = heatState
                            }
                            .map { controlState }
                            .defaultIfEmpty(controlState)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(RunningControlStateMapper(this))
                .subscribe(Consumer {
                    updateControlState(it)
                }, Consumer(ListenDeviceDataErrorLoggerSecond()))

        // Each USB change also re-reads heat, since heat use depends on USB power.
        if (mWorker.isSupportUsb()) {
            mWorker.listenUsbState()
                    .subscribeOn(scheduler)
                    .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                    .doOnNext {
                        getHeatData()
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        updateUsbState(it)
                    }, Consumer(ListenDeviceDataErrorLoggerThird()))
        }

        // Merges pushed battery updates with a poll every ELECTRIC_PERIOD seconds; the first poll
        // fires only after one full period.
        if (mWorker.isSupportElectric()) {
            Flowable.merge(
                    mWorker.listenElectric(),
                    Flowable.interval(ELECTRIC_PERIOD, TimeUnit.SECONDS).flatMap {
                        return@flatMap mWorker.getElectric()
                    }
            )
                    .subscribeOn(scheduler)
                    .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        updateElectric(it)
                    }, Consumer(ListenDeviceDataErrorLoggerFourth()))
        }

        // A fall-off event alerts the user, then stops the massage; stop does nothing if no
        // control state has been seen yet.
        mWorker.listenFallOff()
                .subscribeOn(scheduler)
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    updateFallOff()

                    stop()
                }, Consumer(ListenDeviceDataErrorLoggerFifth()))

        // Device-side heat changes redraw the switch and levels directly.
        if (mWorker.isSupportHeat()) {
            mWorker.listenHeatState()
                    .subscribeOn(scheduler)
                    .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        updateHeatState(it)
                    }, Consumer(ListenDeviceDataErrorLoggerSixth()))
        }
    }

    /**
     * Reads a snapshot of seven values and hands them, zipped, to one handler. zip emits only once
     * every source has emitted, so five reads fall back to a default when empty; if the control
     * state or timing read ends empty, nothing is emitted.
     */
    internal fun getDeviceData() {
        val controlStateFlow: Flowable<out ControlState> = mWorker.getControlState()
        val timingFlow: Flowable<out Timing> = mWorker.getTiming()
        val electricFlow: Flowable<out Electric> = mWorker.getElectric().defaultIfEmpty(Electric())
        val runningTimingFlow: Flowable<RunningTiming> = mWorker.getRunningTiming()
                .defaultIfEmpty(RunningTiming())
        val heatStateFlow: Flowable<HeatState> = mWorker.getHeatState().defaultIfEmpty(HeatState())
        val usbStateFlow: Flowable<UsbState> = mWorker.getUsbState().defaultIfEmpty(UsbState())
        val versionFlow: Flowable<Version> = mWorker.getVersion().defaultIfEmpty(Version())
        Flowable.zip(controlStateFlow, timingFlow, electricFlow, runningTimingFlow, heatStateFlow, usbStateFlow, versionFlow, GetDeviceDataHandler(this))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Runs on completion, error or disposal, so the loading mask is never left up.
                    hideLoadingMask()
                }
                .subscribe(GetDeviceDataDoneConsumer, Consumer(GetDeviceDataErrorHandler(L)))
    }

    /**
     * Single heat read, used after each USB change; it returns at once when heat is unsupported.
     */
    private fun getHeatData() {
        if (!mWorker.isSupportHeat()) {
            return
        }

        mWorker.getHeatState()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    updateHeatState(it)
                }, Consumer(GetHeatDataErrorHandler(L)))
    }

    /**
     * Resets the animation to frame 0 and shows the stopped icon in place of the status text.
     */
    internal fun updateConnectSuccess() {
        mStatusAV.cancelAnimation()
        mStatusAV.frame = 0

        mStatusIV.visibility = View.VISIBLE
        mStatusTV.visibility = View.GONE
    }

    /**
     * Shows the disconnected status text and icon, hides battery and charging, and resets the play
     * button icon.
     */
    private fun updateDisconnect() {
        mStatusAV.cancelAnimation()
        mStatusAV.frame = 0

        mStatusIV.visibility = View.GONE
        mStatusTV.visibility = View.VISIBLE
        mStatusTV.setText(R.string.massage_home_status_disconnect)
        val icon = R.drawable.massage_home_status_disconnect
        // The icon goes on the side the worker names; any other gravity value leaves the current
        // compound drawables as they are.
        when (mWorker.getStatusIconGravity()) {
            Gravity.TOP -> {
                mStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
            }
            Gravity.BOTTOM -> {
                mStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, icon)
            }
            Gravity.START -> {
                mStatusTV.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            }
            Gravity.END -> {
                mStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
            }
        }

        // INVISIBLE keeps the battery icon's layout space on devices that report a level; GONE
        // removes it on others.
        if (mWorker.isSupportElectric()) {
            mElectricIV.visibility = View.INVISIBLE
        } else {
            mElectricIV.visibility = View.GONE
        }
        mChargingIV.visibility = View.GONE

        mPlayBtn.setBackgroundResource(R.drawable.massage_ic_home_play)
    }

    /**
     * Shows the equipment alias as the screen title.
     */
    private fun updateEquip(equip: Equip) {
        mNameTV.setText(equip.alias)
    }

    /**
     * Mirrors a control state on screen and caches it. Stop and PowerOff share one look, and any
     * other state changes only the part, mode and strength shown.
     */
    internal fun updateControlState(controlState: ControlState) {
        L.debug(TAG, "controlState: ${controlState.state.name}")

        mControlState = controlState

        // Running swaps the button to stop and plays the animation; an unknown state leaves the
        // button and status unchanged.
        when (controlState.state) {
            ControlState.State.Running -> {
                mPlayBtn.setBackgroundResource(R.drawable.massage_ic_home_stop)

                mStatusAV.playAnimation()

                mStatusIV.visibility = View.GONE
                mStatusTV.visibility = View.VISIBLE
                val icon = R.drawable.massage_home_status_running
                when (mWorker.getStatusIconGravity()) {
                    Gravity.TOP -> {
                        mStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
                    }
                    Gravity.BOTTOM -> {
                        mStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, icon)
                    }
                    Gravity.START -> {
                        mStatusTV.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
                    }
                    Gravity.END -> {
                        mStatusTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0)
                    }
                }

            }
            ControlState.State.Stop, ControlState.State.PowerOff -> {
                mPlayBtn.setBackgroundResource(R.drawable.massage_ic_home_play)

                mStatusAV.cancelAnimation()
                mStatusAV.frame = 0

                mStatusIV.visibility = View.VISIBLE
                mStatusTV.visibility = View.GONE
            }
            else -> {

            }
        }

        // An unknown part keeps the current highlight.
        when (controlState.part) {
            ControlState.Part.Shoulder -> {
                select(mPartShoulderTV)
                deselect(mPartBackTV)
                deselect(mPartWaistTV)
                deselect(mPartLimbTV)
            }
            ControlState.Part.Back -> {
                deselect(mPartShoulderTV)
                select(mPartBackTV)
                deselect(mPartWaistTV)
                deselect(mPartLimbTV)
            }
            ControlState.Part.Waist -> {
                deselect(mPartShoulderTV)
                deselect(mPartBackTV)
                select(mPartWaistTV)
                deselect(mPartLimbTV)
            }
            ControlState.Part.Limb -> {
                deselect(mPartShoulderTV)
                deselect(mPartBackTV)
                deselect(mPartWaistTV)
                select(mPartLimbTV)
            }
            else -> {

            }
        }

        // An unknown mode keeps the current highlight.
        when (controlState.mode) {
            ControlState.Mode.Auto -> {
                select(mModeAutoTV)
                deselect(mModeTappingTV)
                deselect(mModePressTV)
                deselect(mModeKneadTV)
                deselect(mModeKneadSecondTV)
                deselect(mModeTuiNaTV)
            }
            ControlState.Mode.Tapping -> {
                deselect(mModeAutoTV)
                select(mModeTappingTV)
                deselect(mModePressTV)
                deselect(mModeKneadTV)
                deselect(mModeKneadSecondTV)
                deselect(mModeTuiNaTV)
            }
            ControlState.Mode.Press -> {
                deselect(mModeAutoTV)
                deselect(mModeTappingTV)
                select(mModePressTV)
                deselect(mModeKneadTV)
                deselect(mModeKneadSecondTV)
                deselect(mModeTuiNaTV)
            }
            ControlState.Mode.Knead -> {
                deselect(mModeAutoTV)
                deselect(mModeTappingTV)
                deselect(mModePressTV)
                select(mModeKneadTV)
                // Both knead labels are selected because only one of them is visible on a given
                // device.
                select(mModeKneadSecondTV)
                deselect(mModeTuiNaTV)
            }
            ControlState.Mode.TuiNa -> {
                deselect(mModeAutoTV)
                deselect(mModeTappingTV)
                deselect(mModePressTV)
                deselect(mModeKneadTV)
                deselect(mModeKneadSecondTV)
                select(mModeTuiNaTV)
            }
            else -> {

            }
        }

        // A strength of 0 or less is left off the wheel; strength 3 selects position 2.
        if (controlState.strength > 0) {
            mStrengthWV.setSelection(controlState.strength - 1, false)

            mStrengthCoverIV.setImageResource(mWorker.getStrengthCoverImage(controlState.strength))
        }
    }

    /**
     * Ignores USB reports on devices without USB support, so mUsbState stays null there and
     * checkOpenHeat then refuses heat.
     */
    internal fun updateUsbState(usbState: UsbState) {
        L.debug(TAG, "usbState: ${usbState.state.name}")

        if (!mWorker.isSupportUsb()) {
            return
        }

        mUsbState = usbState

        when (usbState.state) {
            UsbState.State.Inserted -> {
                mChargingIV.visibility = View.VISIBLE
            }
            else -> {
                mChargingIV.visibility = View.GONE
            }
        }
    }

    /**
     * Maps the battery percent to one of six icons. A boundary value goes to the first matching
     * band: 20 shows the lowest icon, 40 the 20 icon. Values outside 0..100 match no branch and
     * leave the icon as it was.
     */
    internal fun updateElectric(electric: Electric) {
        L.debug(TAG, "electric: ${electric.percent}")

        if (!mWorker.isSupportElectric()) {
            mElectricIV.visibility = View.GONE
            return
        }

        mElectricIV.visibility = View.VISIBLE

        when (electric.percent) {
            in 0..20 -> {
                mElectricIV.setImageResource(R.drawable.massage_ic_electric_0)
                // Shows the dialog only on the first reading at or below 20; later low readings
                // keep the flag set without showing it again.
                mHadHintElectric = if (!mHadHintElectric) {
                    FlyDialog.build(this)
                            .setMessage(R.string.massage_home_hint_low_electric)
                            .setPositiveButton(R.string.i_see)
                            .show()

                    true
                } else {
                    true
                }
            }
            in 20..40 -> {
                mElectricIV.setImageResource(R.drawable.massage_ic_electric_20)
                // Leaving the low band allows the dialog to show again on the next drop.
                mHadHintElectric = false
            }
            in 40..60 -> {
                mElectricIV.setImageResource(R.drawable.massage_ic_electric_40)
                mHadHintElectric = false
            }
            in 60..80 -> {
                mElectricIV.setImageResource(R.drawable.massage_ic_electric_60)
                mHadHintElectric = false
            }
            in 80 until 100 -> {
                mElectricIV.setImageResource(R.drawable.massage_ic_electric_80)
                mHadHintElectric = false
            }
            100 -> {
                mElectricIV.setImageResource(R.drawable.massage_ic_electric_100)
                mHadHintElectric = false
            }
        }
    }

    /**
     * Alerts the user only; the caller handles stopping.
     */
    private fun updateFallOff() {
        L.debug(TAG, "fall off")

        FlyDialog.build(this)
            .setMessage(R.string.massage_home_hint_fall_out)
            .setPositiveButton(R.string.i_see)
            .show()
    }

    /**
     * Caches the timing and moves the wheel to position minute - 1, e.g. 15 minutes to position
     * 14.
     */
    internal fun updateTiming(timing: Timing) {
        L.debug(TAG, "timing: ${timing.minute}")

        mTiming = timing

        mTimeWV.setSelection(timing.minute - 1, false)
    }

    /**
     * Shows the time left as mm:ss from the set length minus the elapsed time. When not running or
     * with no timing known, the text is cleared.
     */
    internal fun updateRunningTiming(runningTiming: RunningTiming) {
        mRunningTiming = runningTiming

        val timing = mTiming
        if (mControlState?.state != ControlState.State.Running || timing == null) {
            mStatusTV.text = ""

            return
        }

        // 15 minutes set with 3 min 20 s elapsed gives 900 - 180 - 20 = 700 seconds.
        var second =
                timing.minute * 60 - runningTiming.minute * 60 - runningTiming.second
        if (second < 0) {
            second = 0
        }
        val minute = second / 60
        // Continuing the example: minute 11, second 40, shown as 11:40.
        second %= 60

        mStatusTV.text = "%1$02d:%2$02d".format(minute, second)
    }

    /**
     * Caches the state, then hides everything on devices without heat or shows the switch with the
     * levels that match it. Close hides the levels; an unknown state leaves them as they were.
     */
    internal fun updateHeatState(heatState: HeatState) {
        L.debug(TAG, "heat state: ${heatState.state.name}")

        // Stored first, so the switch set below sees the state it shows and writes nothing back.
        mHeatState = heatState

        if (!mWorker.isSupportHeat()) {
            mHeatTV.visibility = View.GONE
            mHeatSwitch.visibility = View.GONE
            mHeatLowTV.visibility = View.GONE
            mHeatMiddleTV.visibility = View.GONE
            mHeatHighTV.visibility = View.GONE

            return
        }

        mHeatTV.visibility = View.VISIBLE
        mHeatSwitch.visibility = View.VISIBLE

        when (heatState.state) {
            HeatState.State.Close -> {
                mHeatSwitch.isChecked = false

                mHeatLowTV.visibility = View.GONE
                mHeatMiddleTV.visibility = View.GONE
                mHeatHighTV.visibility = View.GONE
            }
            HeatState.State.Low -> {
                mHeatSwitch.isChecked = true

                mHeatLowTV.visibility = View.VISIBLE
                mHeatLowTV.isSelected = true
                mHeatMiddleTV.visibility = View.VISIBLE
                mHeatMiddleTV.isSelected = false
                mHeatHighTV.visibility = View.VISIBLE
                mHeatHighTV.isSelected = false
            }
            HeatState.State.Middle -> {
                mHeatSwitch.isChecked = true

                mHeatLowTV.visibility = View.VISIBLE
                mHeatLowTV.isSelected = false
                mHeatMiddleTV.visibility = View.VISIBLE
                mHeatMiddleTV.isSelected = true
                mHeatHighTV.visibility = View.VISIBLE
                mHeatHighTV.isSelected = false
            }
            HeatState.State.High -> {
                mHeatSwitch.isChecked = true

                mHeatLowTV.visibility = View.VISIBLE
                mHeatLowTV.isSelected = false
                mHeatMiddleTV.visibility = View.VISIBLE
                mHeatMiddleTV.isSelected = false
                mHeatHighTV.visibility = View.VISIBLE
                mHeatHighTV.isSelected = true
            }
            else -> {

            }
        }
    }

    /**
     * The version is saved only when the worker supports versions; otherwise it is just logged.
     */
    internal fun updateVersion(version: Version) {
        L.debug(TAG, "version: ${version.number}")

        if (mWorker.isSupportVersion()) {
            MassageManager.saveVersion(version.number)
        }
    }

    /**
     * Reads the controls and sends control state, timing and, when supported, heat, in that order,
     * then starts the local countdown for the chosen minutes.
     */
    private fun start() {
        // With heat switched on, a failed heat check stops the whole start, so nothing is sent to
        // the device.
        if (mWorker.isSupportHeat() && mHeatSwitch.isChecked && !checkOpenHeat()) {
            return
        }

        // A fresh state from the worker's default, not the cached one, so part, mode and strength
        // all come from the current controls.
        val controlState = getSelectedControlState()
        setControlState(controlState)

        val timing = getSelectedTiming()

        setTiming(timing)

        if (mWorker.isSupportHeat()) {
            val heatState = getSelectedHeatState()

            setHeatState(heatState)
        }

        // The countdown length comes from the timing just sent, so the timer and the device agree
        // on the length.
        countDownRunningTiming(timing.minute)
    }

    /**
     * Asks before a high strength is used; onConfirm runs on the positive button and onCancel,
     * when given, on cancel.
     */
    internal fun showHighStrengthConfirm(onConfirm: () -> Unit,
            onCancel: (() -> Unit)? = null) {
        FlyDialog.build(this)
                .setTitle(R.string.massage_home_dangerous_strength_title)
                .setPositiveButton(R.string.massage_home_dangerous_strength_positive,
                        click = HighStrengthConfirmDialogAction(onConfirm))
                .setNegativeButton(R.string.cancel, click = HighStrengthCancelCallback(onCancel))
                .show()
    }

    /**
     * Sends a Stop for the current state and halts the local countdown.
     */
    private fun stop() {
        // Stopping reuses the current state object and changes only its state field.
        // Nothing runs before the first state is known (a fall-off alert can come first).
        val controlState = mControlState ?: return
        controlState.state = ControlState.State.Stop
        setControlState(controlState)

        stopCountDownRunningTiming()
    }

    /**
     * Redraws from the state before the write, so the screen changes at once. A failed write goes
     * to the error handler and the screen is not rolled back.
     */
    internal fun setControlState(controlState: ControlState) {
        updateControlState(controlState)
        mWorker.setControlState(controlState)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ControlStateNoopConsumer, Consumer(SetControlStateErrorHandler()))
    }

    /**
     * Same local-first pattern as setControlState, for the timer length.
     */
    private fun setTiming(timing: Timing) {
        updateTiming(timing)
        mWorker.setTiming(timing)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TimingNoopConsumer, Consumer(SetTimingErrorHandler()))
    }

    /**
     * Same local-first pattern; updateHeatState stores the state before moving the switch.
     */
    internal fun setHeatState(heatState: HeatState) {
        updateHeatState(heatState)
        mWorker.setHeatState(heatState)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(HeatStateNoopConsumer, Consumer(SetHeatStateErrorHandler()))
    }

    /**
     * Counts one tick per second from startMinute:startSecond up to countMinute minutes, updating
     * the timer text on the main thread. From 0:00 with countMinute 15 there are 900 + 1 = 901
     * ticks, the extra tick for the final second.
     */
    internal fun countDownRunningTiming(countMinute: Int, startMinute: Int = 0, startSecond: Int = 0,
            completeCallback: (() -> Unit)? = null) {
        val runningSecond =
                countMinute * 60 - startMinute * 60 - startSecond + 1
        // Nothing starts when the start point is already past the end; any running countdown is
        // then left running.
        if (runningSecond > 0) {
            // Only one countdown at a time: the old one is cancelled before the new one takes over
            // the field.
            mRunningTimingDisposable?.dispose()

            // Ticks on a new thread and ends after runningSecond ticks or on ON_DESTROY, whichever
            // comes first.
            mRunningTimingDisposable = Flowable.interval(1, TimeUnit.SECONDS, Schedulers.newThread())
                    .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                    .take(runningSecond.toLong())
                    // elapsed seconds since the massage started (tick 0 is the first second)
                    .map(CountDownOffset(startMinute, startSecond + 1))
                    .map(RunningTimingMapper)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        // Clears the shown time when the subscription starts, before the first
                        // tick after one second.
                        updateRunningTiming(RunningTiming())
                    }
                    .subscribe(Consumer {
                        updateRunningTiming(it)
                    }, Consumer(CountDownErrorHandler(L)), CountDownComplete(completeCallback))
        }
    }

    /**
     * Disposes the current countdown; a null or already-disposed one is ignored.
     */
    private fun stopCountDownRunningTiming() {
        mRunningTimingDisposable?.dispose()
    }

    /**
     * True only when heat is supported, the device is connected and the last USB state is
     * Inserted. Not connected, no USB and low power each show an alert; an unknown or
     * not-yet-received USB state fails with no alert.
     */
    internal fun checkOpenHeat(): Boolean {
        if (!mWorker.isSupportHeat()) {
            return false
        }

        if (!mWorker.isConnected()) {
            showAlertMask(R.string.massage_home_hint_no_connect)

            return false
        }

        // No USB report yet means heat is refused.
        val usbState = mUsbState ?: return false

        when (usbState.state) {
            UsbState.State.Inserted -> {

            }
            UsbState.State.NotInserted -> {
                showAlertMask(R.string.massage_home_hint_connect_usb)

                return false
            }
            UsbState.State.NotEnough -> {
                showAlertMask(R.string.massage_home_hint_power_not_enough)

                return false
            }
            else -> {
                return false
            }
        }

        return true
    }

    /**
     * Builds a Running state from the worker's default plus the current part, mode and strength
     * selections, falling back to Unknown when no label is selected.
     */
    private fun getSelectedControlState(): ControlState {
        val controlState = mWorker.getDefaultControlState()

        controlState.state = ControlState.State.Running
        controlState.part = when {
            mPartShoulderTV.isSelected -> ControlState.Part.Shoulder
            mPartBackTV.isSelected -> ControlState.Part.Back
            mPartWaistTV.isSelected -> ControlState.Part.Waist
            mPartLimbTV.isSelected -> ControlState.Part.Limb
            else -> ControlState.Part.Unknown
        }
        controlState.mode = when {
            mModeAutoTV.isSelected -> ControlState.Mode.Auto
            mModeTappingTV.isSelected -> ControlState.Mode.Tapping
            mModePressTV.isSelected -> ControlState.Mode.Press
            mModeKneadTV.isSelected || mModeKneadSecondTV.isSelected -> ControlState.Mode.Knead
            mModeTuiNaTV.isSelected -> ControlState.Mode.TuiNa
            else -> ControlState.Mode.Unknown
        }

        // The strength value comes from the wheel item, not from its position.
        controlState.strength = mStrengthWV.selectedItem as Int

        return controlState
    }

    /**
     * Takes the worker's default timing and sets its minutes from the time wheel's item.
     */
    private fun getSelectedTiming(): Timing {
        val timing = mWorker.getDefaultTiming()

        timing.minute = mTimeWV.selectedItem as Int

        return timing
    }

    /**
     * Reads the heat level from the switch and labels; a switched-off heater is Close whatever
     * level is highlighted.
     */
    internal fun getSelectedHeatState(): HeatState {
        val heatState = HeatState()
        heatState.state = when {
            !mHeatSwitch.isChecked -> HeatState.State.Close
            mHeatLowTV.isSelected -> HeatState.State.Low
            mHeatMiddleTV.isSelected -> HeatState.State.Middle
            mHeatHighTV.isSelected -> HeatState.State.High
            else -> HeatState.State.Unknown
        }
        return heatState
    }

    /**
     * Selected look: bold, larger title text and no padding.
     */
    private fun select(view: TextView) {
        view.isSelected = true
        view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                view.resources.getDimension(R.dimen.txt_title_4))
        view.setPadding(0, 0, 0, 0)
    }

    /**
     * Unselected look: normal, smaller text and 4 sp of bottom padding in pixels.
     */
    private fun deselect(view: TextView) {
        view.isSelected = false
        view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                view.resources.getDimension(R.dimen.txt_desc_2))
        view.setPadding(0, 0, 0, UIUtils.sp2px(4))
    }

    companion object {

        /**
         * Builds a plain intent for this screen with no extras.
         */
        fun buildIntent(context: Context): Intent {
            val intent = Intent(context, HomeActivity::class.java)
            return intent
        }
    }
}

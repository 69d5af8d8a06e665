/*
 * Drives a portable massager over Bluetooth LE by turning the base worker's control, timing and
 * fall-off calls into CarryService requests, and returns empty flows for heat, USB, electric and
 * version. Every call that reaches the device first checks mConnection and returns an empty
 * Flowable when it is not connected. The init block sends a stop command after each successful
 * connect and pushes the reply into mControlProcessor, which listenControlState merges with device
 * notifications. Each state that passes through updateControlState moves the run clock in mRunTime
 * and clears mSetupTiming, so a setTiming value is only reported until the next state update.
 */
package com.netease.intelligent.massage.manager

import android.view.Gravity
import com.netease.intelligent.base.bluetooth.base.BleClient
import com.netease.intelligent.base.bluetooth.parser.NotifyDataParser
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.massage.R
import com.netease.intelligent.massage.model.CarryControlState
import com.netease.intelligent.massage.model.CarryTiming
import com.netease.intelligent.massage.model.ControlState
import com.netease.intelligent.massage.model.Electric
import com.netease.intelligent.massage.model.FallOff
import com.netease.intelligent.massage.model.HeatState
import com.netease.intelligent.massage.model.HeatTiming
import com.netease.intelligent.massage.model.RunningTiming
import com.netease.intelligent.massage.model.Timing
import com.netease.intelligent.massage.model.UsbState
import com.netease.intelligent.massage.model.Version
import com.netease.intelligent.massage.modules.bluetooth.CarryNotifyDataParser
import com.netease.intelligent.massage.modules.bluetooth.CarryService

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MassageCarryWorker(activity: BaseActivity, equip: Equip) : MassageWorker(activity, equip){

    override fun getDefaultControlState(): ControlState {
        return CarryControlState()
    }

    override fun getDefaultTiming(): Timing {
        return CarryTiming()
    }

    override fun getStopStatusIcon(): Int {
        return R.drawable.massage_home_status_stop_carry
    }

    override fun getStrengthCoverImage(strength: Int): Int {
        return R.drawable.massage_bg_home_strength
    }

    override fun isSupportTuiNa(): Boolean {
        return true
    }

    private val DEFAULT_TIMING = 15
    private var mSetupTiming: Int? = null
    private var mRunTime: Long? = null

    /**
     * Built lazily on first use, so the parser and timeout are fixed when the client is first
     * needed; mAction depends on this client.
     */
    private val mClient: BleClient by lazy {
        BleClient.Builder(mConnection)
            .setNotifyDataParser(CarryNotifyDataParser() as NotifyDataParser)
            .timeout(1200)
            .build()
    }
    private val mAction: CarryService by lazy {
        mClient.create(CarryService::class)
    }
    /**
     * Kept so close can end the connect-event subscription that init starts.
     */
    private val mListenConnectDisposable: Disposable

    init {
        // Stop the device once a connection has been established
        mListenConnectDisposable = listenConnect()
            .subscribeOn(Schedulers.newThread())
            .filter { connectEvent -> connectEvent == ConnectEvent.Success }
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { mAction.stop() }
            .subscribe(
                { controlState -> mControlProcessor.onNext(controlState) },
                L::exception
            )
    }

    override fun close() {
        super.close()
        // Disposed after super.close, so no further stop is sent on reconnect.
        mListenConnectDisposable.dispose()
    }

    override fun listenControlState(): Flowable<out ControlState> {
        return if (mConnection.isConnected) {
            mAction.listenControlState()
                .cast(ControlState::class.java)
                .mergeWith(mControlProcessor)
                .doOnNext {
                    updateControlState(it)
                }
                .doOnNext {
                    // Any non-running state, from either source, stops the local timer.
                    if (it.state != ControlState.State.Running) {
                        stopTiming()
                    }
                }
        } else {
            Flowable.empty()
        }
    }

    override fun getControlState(): Flowable<out ControlState> {
        return if (mConnection.isConnected) {
            mAction.getControlState()
                .doOnNext {
                    updateControlState(it)
                }
                .doOnNext {
                    if (it.state != ControlState.State.Running) {
                        stopTiming()
                    }
                }
        } else {
            Flowable.empty()
        }
    }

    override fun setControlState(controlState: ControlState): Flowable<out ControlState> {
        return if (mConnection.isConnected) {
            val flowable = when (controlState.state) {
                ControlState.State.PowerOff -> mAction.shutDown()
                    .map {
                        // The shutDown reply is replaced by a fresh PowerOff state, so callers and
                        // updateControlState always receive a ControlState.
                        return@map CarryControlState().apply {
                            state = ControlState.State.PowerOff
                        }
                    }
                ControlState.State.Stop -> mAction.stop()
                // Only Running sends the packed part, mode and strength code from toInt. Unlike
                // the get and listen paths, this path does not call stopTiming.
                ControlState.State.Running -> mAction.setControlState(state = toInt(controlState))
            }
            flowable.doOnNext {
                updateControlState(it)
            }
        } else {
            Flowable.empty()
        }
    }

    override fun getTiming(): Flowable<out Timing> {
        return Flowable.just(CarryTiming())
            .doOnNext {
                // Returns the last minute value set through setTiming. Because updateControlState
                // clears mSetupTiming on every state, this falls back to DEFAULT_TIMING after any
                // state change.
                it.minute = mSetupTiming ?: DEFAULT_TIMING
            }
    }

    override fun setTiming(timing: Timing): Flowable<out Timing> {
        return if (mConnection.isConnected) {
            // Minutes in the low nibble, top three bits set
            mAction.setTiming(minute = timing.minute and 0x0F or (0b111 shl 5))
                .doOnNext {
                    mSetupTiming = timing.minute
                }
                .doOnNext {
                    // The local timer starts only after the device has answered the timing
                    // request.
                    startTiming(timing.minute)
                }
        } else {
            Flowable.empty()
        }
    }

    /**
     * Measures time from the first Running state. For example, 125000 ms elapsed gives minute 2
     * and second 5. When the device is not running, the fields keep the RunningTiming defaults.
     */
    override fun getRunningTiming(): Flowable<RunningTiming> = Flowable.just(RunningTiming())
            .doOnNext {
                mRunTime?.let { value ->
                    val elapsed = System.currentTimeMillis() - value
                    it.minute = (elapsed / 60000L).toInt()
                    it.second = (elapsed / 1000L % 60).toInt()
                }
            }

    override fun getHeatState(): Flowable<HeatState> = Flowable.empty()

    override fun getHeatTime(): Flowable<HeatTiming> = Flowable.empty()

    override fun listenElectric(): Flowable<Electric> {
        return Flowable.empty()
    }

    override fun listenFallOff(): Flowable<FallOff> {
        return if (mConnection.isConnected) {
            mAction.listenFallOff()
        } else {
            Flowable.empty()
        }
    }

    override fun listenHeatState(): Flowable<HeatState> {
        return Flowable.empty()
    }

    override fun listenUsbState(): Flowable<UsbState> {
        return Flowable.empty()
    }

    override fun getElectric(): Flowable<Electric> = Flowable.empty()

    override fun getUsbState(): Flowable<UsbState> = Flowable.empty()

    override fun getVersion(): Flowable<Version> = Flowable.empty()

    override fun setHeatState(heatState: HeatState): Flowable<HeatState> {
        return Flowable.empty()
    }

    private fun updateControlState(controlState: ControlState) {
        when (controlState.state) {
            ControlState.State.Running -> {
                // Set only on the first Running state, so repeated Running updates do not restart
                // the elapsed count.
                if (mRunTime == null) {
                    mRunTime = System.currentTimeMillis()
                }
            }
            ControlState.State.PowerOff,
            ControlState.State.Stop -> {
                mRunTime = null
            }
        }
        // Runs for every state, including Running.
        mSetupTiming = null
    }

    // Encodes (part * 5 + mode) in the upper bits and strength in the low three bits
    private fun toInt(controlState: ControlState): Int {
        return ((when(controlState.part) {
            ControlState.Part.Unknown,
            ControlState.Part.Shoulder -> 0
            ControlState.Part.Back -> 1
            ControlState.Part.Waist -> 2
            ControlState.Part.Limb -> 3
        } * 5 +
                when(controlState.mode) {
                    ControlState.Mode.Unknown -> 0
                    ControlState.Mode.Auto -> 1
                    ControlState.Mode.Press -> 2
                    ControlState.Mode.Knead -> 3
                    ControlState.Mode.TuiNa -> 4
                    ControlState.Mode.Tapping -> 5
                }
        ) shl 3) or (controlState.strength and 7)
    }

    override fun getStatusAnimation(): String {
        return "home_status_carry"
    }

    override fun getStatusIconGravity(): Int {
        return Gravity.TOP
    }

    override fun getDeviceBluetoothName(): String? {
        return "Magic Touch V1"
    }

    override fun getNotifyCharUuidConfig(): String? {
        return "da4261a7-a130-4f07-a499-5abb12aa4216"
    }

    override fun getWriteCharUuidConfig(): String? {
        return "da4261a6-a130-4f07-a499-5abb12aa4216"
    }

    override fun getServiceUuidConfig(): String? {
        return "da4261a5-a130-4f07-a499-5abb12aa4216"
    }

    override fun getMaxStrengthConfig(): Int {
        // Matches the three-bit strength field that toInt packs.
        return 7
    }

    override fun getDefaultStrengthConfig(): Int {
        return 2
    }

    override fun getStrengthThresholdConfig(): Int {
        return 4
    }

    override fun getMaxTimingConfig(): Int {
        // Matches the four-bit minute field that setTiming packs.
        return 15
    }

    override fun getDefaultTimingConfig(): Int {
        // Same as DEFAULT_TIMING, which getTiming uses when no timing has been set.
        return 15
    }

    override fun getConnectDelayTimeConfig(): Long {
        return 2000L
    }

    override fun isSupportUsb(): Boolean {
        return false
    }

    override fun isSupportHeat(): Boolean {
        return false
    }

    override fun isSupportElectric(): Boolean {
        return false
    }

    override fun isSupportVersion(): Boolean {
        return false
    }

}

/*
 * Drives a heat massage device over Bluetooth LE by turning each MassageWorker call into a request
 * on a HeatService proxy, which is built from a lazily created BleClient. Every device call first
 * checks mConnection.isConnected. When it is not connected, the call returns an empty Flowable, so
 * callers get completion with no items and no side effects. Control-state streams call stopTiming
 * whenever a non-Running state arrives, and setTiming calls startTiming when the device replies,
 * which keeps the inherited timer in step with the device. The rest of the class returns fixed
 * configuration: UUIDs, the device name, feature flags, strength and timing limits, and UI
 * resources.
 */
package com.netease.intelligent.massage.manager

import android.view.Gravity
import com.netease.intelligent.base.bluetooth.base.BleClient
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.massage.R
import com.netease.intelligent.massage.model.ControlState
import com.netease.intelligent.massage.model.Electric
import com.netease.intelligent.massage.model.FallOff
import com.netease.intelligent.massage.model.HeatControlState
import com.netease.intelligent.massage.model.HeatState
import com.netease.intelligent.massage.model.HeatTiming
import com.netease.intelligent.massage.model.RunningTiming
import com.netease.intelligent.massage.model.Timing
import com.netease.intelligent.massage.model.UsbState
import com.netease.intelligent.massage.model.Version
import com.netease.intelligent.massage.modules.bluetooth.HeatNotifyDataParser
import com.netease.intelligent.massage.modules.bluetooth.HeatService
import io.reactivex.Flowable

class MassageHeatWorker(
        activity: BaseActivity,
        equip: Equip,
) : MassageWorker(activity, equip) {

    /**
     * Built on first access from mConnection, so the connection must exist before the first device
     * call; replies and notifications are decoded by HeatNotifyDataParser, and each request is
     * built with a 600L timeout.
     */
    private val mClient by lazy {
        BleClient.Builder(mConnection)
                .setNotifyDataParser(HeatNotifyDataParser())
                .timeout(600L)
                .build()
    }

    /**
     * Creating this proxy also forces mClient to be built; every device request below goes through
     * it.
     */
    private val mAction by lazy {
        mClient.create(HeatService::class)
    }

    override fun listenControlState(): Flowable<out ControlState> {
        return if (mConnection.isConnected) {
            // Merges device notifications with values pushed into mControlProcessor, so
            // subscribers see both sources; the cast gives the device stream the ControlState
            // element type needed for the merge.
            mAction.listenControlState()
                    .cast(ControlState::class.java)
                    .mergeWith(mControlProcessor)
                    .doOnNext {
                        // A Stop or PowerOff state from either source halts the local timer.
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
            // This is a one-off query that applies the same timer rule as listenControlState.
            mAction.getControlState()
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
            // Each state maps to its own command, and only Running carries part, mode and
            // strength. For example, Back with Knead at strength 5 sends part 0x42, mode 0x50 and
            // strength 5.
            when (controlState.state) {
                ControlState.State.PowerOff -> mAction.shutDown()
                ControlState.State.Stop -> mAction.stop()
                ControlState.State.Running -> mAction.setControlState(
                        part = controlState.part.toInt(),
                        mode = controlState.mode.toInt(),
                        strength = controlState.strength
                )
            }
        } else {
            Flowable.empty()
        }
    }

    override fun getDefaultControlState(): ControlState {
        return HeatControlState()
    }

    override fun getTiming(): Flowable<out Timing> {
        return if (mConnection.isConnected) {
            mAction.getTiming()
        } else {
            Flowable.empty()
        }
    }

    override fun setTiming(timing: Timing): Flowable<out Timing> {
        return if (mConnection.isConnected) {
            // startTiming receives the requested minute rather than any value from the reply, and
            // it runs once for each reply item.
            mAction.setTiming(min = timing.minute)
                    .doOnNext { startTiming(timing.minute) }
        } else {
            Flowable.empty()
        }
    }

    override fun getDefaultTiming(): Timing {
        return HeatTiming()
    }

    override fun getRunningTiming(): Flowable<RunningTiming> {
        return if (mConnection.isConnected) {
            mAction.getRunningTime()
        } else {
            Flowable.empty()
        }
    }

    override fun listenFallOff(): Flowable<FallOff> {
        return if (mConnection.isConnected) {
            mAction.listenFallOff()
        } else {
            Flowable.empty()
        }
    }

    override fun listenElectric(): Flowable<Electric> {
        return if (mConnection.isConnected) {
            mAction.listenElectric()
        } else {
            Flowable.empty()
        }
    }

    override fun getElectric(): Flowable<Electric> {
        return if (mConnection.isConnected) {
            mAction.getElectric()
        } else {
            Flowable.empty()
        }
    }

    override fun listenUsbState(): Flowable<UsbState> {
        return if (mConnection.isConnected) {
            mAction.listenUSBState()
        } else {
            Flowable.empty()
        }
    }


    override fun getUsbState(): Flowable<UsbState> {
        return if (mConnection.isConnected) {
            mAction.getUSBState()
        } else {
            Flowable.empty()
        }
    }

    override fun listenHeatState(): Flowable<HeatState> {
        return if (mConnection.isConnected) {
            mAction.listenHeatState()
        } else {
            Flowable.empty()
        }
    }

    override fun getHeatState(): Flowable<HeatState> {
        return if (mConnection.isConnected) {
            mAction.getHeatState()
        } else {
            Flowable.empty()
        }
    }

    override fun setHeatState(heatState: HeatState): Flowable<HeatState> {
        return if (mConnection.isConnected) {
            // The heat level is sent to the device as an integer gear.
            mAction.setHeatState(gear = heatState.state.toInt())
        } else {
            Flowable.empty()
        }
    }

    override fun getHeatTime(): Flowable<HeatTiming> {
        return if (mConnection.isConnected) {
            mAction.getHeatTime()
        } else {
            Flowable.empty()
        }
    }

    override fun getVersion(): Flowable<Version> {
        return if (mConnection.isConnected) {
            mAction.getVersion()
        } else {
            Flowable.empty()
        }
    }

    // Device protocol code for each body part
    private fun ControlState.Part.toInt(): Int {
        // Unknown is sent as 0, the same code that TuiNa and Unknown use in the mode table.
        return when (this) {
            ControlState.Part.Shoulder -> 0x53
            ControlState.Part.Back -> 0x42
            ControlState.Part.Waist -> 0x57
            ControlState.Part.Limb -> 0x4C
            ControlState.Part.Unknown -> 0
        }
    }

    // Device protocol code for each massage mode
    private fun ControlState.Mode.toInt(): Int {
        return when (this) {
            ControlState.Mode.Auto -> 0x41
            ControlState.Mode.Tapping -> 0x4B
            ControlState.Mode.Press -> 0x42
            ControlState.Mode.Knead -> 0x50
            // TuiNa has no code of its own here, matching isSupportTuiNa returning false.
            ControlState.Mode.TuiNa -> 0
            ControlState.Mode.Unknown -> 0
        }
    }

    /**
     * The notify, service and write UUIDs differ only in their first group.
     */
    override fun getNotifyCharUuidConfig(): String = "6e400013-b5a3-f393-e0a9-e50e24dcca9e"

    override fun getServiceUuidConfig(): String = "6e400011-b5a3-f393-e0a9-e50e24dcca9e"

    override fun getWriteCharUuidConfig(): String = "6e400012-b5a3-f393-e0a9-e50e24dcca9e"

    override fun getDeviceBluetoothName(): String = "LF-DSD150"

    override fun isSupportElectric(): Boolean = true
    override fun isSupportHeat(): Boolean = true
    override fun isSupportTuiNa(): Boolean = false
    override fun isSupportUsb(): Boolean = true
    override fun isSupportVersion(): Boolean = true

    /**
     * This maximum matches the 20 images listed in getStrengthCoverImage.
     */
    override fun getMaxStrengthConfig(): Int = 20

    override fun getDefaultStrengthConfig(): Int = 1

    override fun getMaxTimingConfig(): Int = 15

    override fun getConnectDelayTimeConfig(): Long = 1000

    /**
     * The default timing equals the maximum, 15.
     */
    override fun getDefaultTimingConfig(): Int = 15

    override fun getStatusAnimation(): String = "home_status_heat"

    override fun getStatusIconGravity(): Int = Gravity.START

    override fun getStopStatusIcon(): Int = R.drawable.massage_home_status_stop_heat

    override fun getStrengthCoverImage(strength: Int): Int {
        // The array is indexed by strength - 1, so strength 1 gives massage_ic_home_strength_1 and
        // strength 20 gives the last image; only strengths 1 to 20 have an entry.
        return arrayOf(
                R.drawable.massage_ic_home_strength_1,
                R.drawable.massage_ic_home_strength_2,
                R.drawable.massage_ic_home_strength_3,
                R.drawable.massage_ic_home_strength_4,
                R.drawable.massage_ic_home_strength_5,
                R.drawable.massage_ic_home_strength_6,
                R.drawable.massage_ic_home_strength_7,
                R.drawable.massage_ic_home_strength_8,
                R.drawable.massage_ic_home_strength_9,
                R.drawable.massage_ic_home_strength_10,
                R.drawable.massage_ic_home_strength_11,
                R.drawable.massage_ic_home_strength_12,
                R.drawable.massage_ic_home_strength_13,
                R.drawable.massage_ic_home_strength_14,
                R.drawable.massage_ic_home_strength_15,
                R.drawable.massage_ic_home_strength_16,
                R.drawable.massage_ic_home_strength_17,
                R.drawable.massage_ic_home_strength_18,
                R.drawable.massage_ic_home_strength_19,
                R.drawable.massage_ic_home_strength_20
        )[strength - 1]
    }

    override fun getStrengthThresholdConfig(): Int = 10

}

/*
 * Base class for a Bluetooth Low Energy massage device. It wraps one BluetoothLowEnergyConnection
 * and finds the device whose translated address matches equip. It then connects, discovers the
 * configured service with its write and notify characteristics, and broadcasts the outcome as
 * ConnectEvent values through a serialized PublishProcessor. The expected call order is
 * openBluetooth, then scan, then connect with the found device; close releases the link and
 * cancels any pending auto-stop timer. Subclasses supply device names, UUIDs, limits and the state
 * streams, and startTiming uses their setControlState to send a Stop command after a countdown.
 */
package com.netease.intelligent.massage.manager

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattService
import android.util.Log
import androidx.lifecycle.Lifecycle
import com.netease.intelligent.base.bluetooth.BluetoothEntry
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection.ConnectCallback
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection.ConnectListener
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection.DiscoverServicesCallback
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection.ScanCallback
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.util.EquipUtil
import com.netease.intelligent.massage.model.ControlState
import com.netease.intelligent.massage.model.Electric
import com.netease.intelligent.massage.model.FallOff
import com.netease.intelligent.massage.model.HeatState
import com.netease.intelligent.massage.model.HeatTiming
import com.netease.intelligent.massage.model.RunningTiming
import com.netease.intelligent.massage.model.Timing
import com.netease.intelligent.massage.model.UsbState
import com.netease.intelligent.massage.model.Version
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

abstract class MassageWorker(
    val activity: BaseActivity,
    val equip: Equip) {

    internal val TAG = "massage_worker"

    /**
     * One connection per worker, created with the activity. scan, connect, disconnect and close
     * all act on it.
     */
    protected val mConnection = BluetoothLowEnergyConnection(activity)

    //<editor-fold des="time">

    private var mTimingDisposable: Disposable? = null

    /**
     * Disposes any earlier countdown first, so only one auto-stop is pending. For example,
     * startTiming(30) followed by startTiming(10) leaves only the 10-minute stop. The timer runs
     * on a new thread and switches to the main thread. It is bound to the activity's ON_DESTROY.
     * When it fires, the device's reply to the Stop command is pushed into mControlProcessor.
     */
    protected fun startTiming(minute: Int) {
        mTimingDisposable?.dispose()
        mTimingDisposable = Flowable.timer(minute.toLong(), TimeUnit.MINUTES, Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .bindUntilEvent(activity.life, Lifecycle.Event.ON_DESTROY)
            .flatMap {
                // apply mutates the object returned by getDefaultControlState, setting it to Stop
                // before it is sent.
                setControlState(getDefaultControlState().apply {
                    state = ControlState.State.Stop
                })
            }
            .subscribe({
                           mControlProcessor.onNext(it)
                       }, L::exception, {
                           // Clears the reference once the stop sequence completes.
                           mTimingDisposable = null
                       })
    }

    /**
     * Cancels a pending auto-stop; does nothing when no countdown is active.
     */
    protected fun stopTiming() {
        mTimingDisposable?.let {
            it.dispose()
            mTimingDisposable = null
        }
    }
    //</editor-fold>

    //<editor-fold des="connect">

    /**
     * 标志蓝牙连接事件
     */
    internal val mConnectProcessor: FlowableProcessor<ConnectEvent> = PublishProcessor.create<ConnectEvent>().toSerialized()

    /**
     * 标志蓝牙连接事件
     */
    enum class ConnectEvent {
        // Fail is emitted on scan timeout, connect failure, missing characteristics or exhausted
        // discovery retries. Disconnect is emitted only through the listener added after a full
        // setup.
        Success, Fail, Disconnect;

        fun isConnectSuccess() = this == Success
    }

    /**
     * The processor never replays, so a subscriber only sees events emitted after it subscribes.
     */
    fun listenConnect(): Flowable<ConnectEvent> = mConnectProcessor.share()

    /**
     * Open so subclasses can add their own cleanup. This also cancels the auto-stop timer, which
     * disconnect does not.
     */
    open fun close() {
        mConnection.close()
        stopTiming()
    }

    /**
     * When permission is missing or the adapter is off, the result code from BluetoothEntry
     * decides the outcome: 0 calls onSuccess, -1 calls onFail, and any other code calls neither.
     */
    fun openBluetooth(onSuccess: () -> Unit, onFail: () -> Unit) {
        if (!mConnection.isPermissionGranted() || !mConnection.isEnable()) {
            BluetoothEntry.openBluetooth(activity) {
                when (it) {
                    0 -> onSuccess()
                    -1 -> onFail()
                }
            }
        } else {
            onSuccess()
        }
    }

    fun scan(onSuccess: (BluetoothDevice) -> Unit,
             onFail: () -> Unit) {
        Log.d(TAG, "scan")
        // Guards against further onScan callbacks that arrive before stopScan takes effect, so
        // onSuccess runs at most once per scan.
        var isDeviceFound = false
        // Scans for the subclass's device name with a 10,000 ms timeout.
        mConnection.scan(getDeviceBluetoothName(), null, null, 10000L, object : ScanCallback {
            override fun onScan(device: BluetoothDevice,
                                rssi: Int,
                                scanRecord: ByteArray) {
                // The raw device address is translated before it is compared with the stored equip
                // MAC.
                if (EquipUtil.translateBluetoothAddress(device.address) == equip.bluetoothMacAddr && !isDeviceFound) {
                    Log.d(TAG, "scan success")
                    isDeviceFound = true
                    mConnection.stopScan()
                    onSuccess(device)
                }
            }

            // A timeout reports failure both to the callback and to listeners of
            // mConnectProcessor.
            override fun onOvertime() {
                onFail()
                mConnectProcessor.onNext(ConnectEvent.Fail)
            }
        })
    }

    /**
     * Uses a 10,000 ms connect timeout. Success here only starts service discovery; onSuccess
     * comes later, after the characteristics are set and the configured delay has passed.
     */
    fun connect(device: BluetoothDevice,
                onSuccess: () -> Unit,
                onFail: () -> Unit) {
        Log.d(TAG, "connect")
        val result = mConnection.connect(device, 10000L, object : ConnectCallback {
            override fun onConnectSuccess() {
                Log.d(TAG, "discover")
                mConnection.discoverServices(0, object : DiscoverServicesCallback {
                    // Counts discovery timeouts for this connection attempt.
                    var counter = 0

                    override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) {
                        Log.d(TAG, "discover success")
                        // UUIDs are compared by their toString form, so configured strings must
                        // match that exact format.
                        val service = serviceList.find {
                            it.uuid.toString() == getServiceUuidConfig()
                        }
                        val characteristics = service?.characteristics

                        val writeCharacteristic = characteristics?.find {
                            it.uuid.toString() == getWriteCharUuidConfig()
                        }
                        val notifyCharacteristic = characteristics?.find {
                            it.uuid.toString() == getNotifyCharUuidConfig()
                        }

                        // A missing service makes characteristics null, so both lookups are null
                        // and the same failure path runs.
                        if (writeCharacteristic == null || notifyCharacteristic == null) {
                            mConnection.stopConnect()
                            onFail()
                            mConnectProcessor.onNext(ConnectEvent.Fail)
                            return
                        }

                        mConnection.setWriteCharacteristic(writeCharacteristic)
                        mConnection.notify(notifyCharacteristic, true)
                        Log.d(TAG, "all success")
                        // The listener is registered only after setup succeeds, so a drop during
                        // discovery emits no Disconnect.
                        mConnection.addConnectListener(object : ConnectListener {
                            override fun onDisconnect() {
                                //断开哦
                                mConnectProcessor.onNext(ConnectEvent.Disconnect)
                            }
                        })
                        // Waits getConnectDelayTimeConfig milliseconds, then reports success on
                        // the main thread. This timer is not bound to the activity lifecycle.
                        Flowable.timer(getConnectDelayTimeConfig(), TimeUnit.MILLISECONDS, Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                           onSuccess()
                                           mConnectProcessor.onNext(ConnectEvent.Success)
                                       }, L::exception)
                    }

                    override fun onOvertime() {
                        // Pre-increment means the first three timeouts (counter 1, 2, 3) retry
                        // discovery. The fourth (counter 4) stops the connection and fails.
                        if (++counter > 3) {
                            mConnection.stopConnect()
                            onFail()
                            mConnectProcessor.onNext(ConnectEvent.Fail)
                        } else mConnection.discoverServices(0, this)
                    }
                })
            }

            override fun onConnectFail() {
                onFail()
                mConnectProcessor.onNext(ConnectEvent.Fail)
            }
        })
        // A false result means the connect attempt did not start. Only onFail is called here, and
        // no Fail event is emitted.
        if (!result) onFail()
    }

    /**
     * Stops both a running scan and a connection attempt; the auto-stop timer keeps running.
     */
    fun disconnect() {
        mConnection.stopScan()
        mConnection.stopConnect()
    }

    fun isConnected(): Boolean = mConnection.isConnected()
    //</editor-fold>

    protected val mControlProcessor: FlowableProcessor<ControlState> = PublishProcessor.create<ControlState>().toSerialized()


    //<editor-fold des="config">

    /**
     * 展示相关
     */

    abstract fun getHeatState(): Flowable<HeatState>
    /**
     * 强度
     */
    abstract fun getControlState(): Flowable<out ControlState>

    /**
     * 时间
     */
    abstract fun getRunningTiming(): Flowable<RunningTiming>
    /**
     * startTiming sets the state of the returned object to Stop, so an instance shared elsewhere
     * would be changed too.
     */
    abstract fun getDefaultControlState(): ControlState

    abstract fun getStatusIconGravity(): Int

    abstract fun getStopStatusIcon(): Int

    /**
     * 获取强度覆盖图
     */
    abstract fun getStrengthCoverImage(strength: Int): Int

    /**
     * 获取状态动画
     */
    abstract fun getStatusAnimation(): String

    /**
     * 支持内部传感器相关操作
     */
    abstract fun isSupportTuiNa(): Boolean

    /**
     * Capability flags for optional features of the device.
     */
    abstract fun isSupportHeat(): Boolean

    abstract fun isSupportElectric(): Boolean

    abstract fun isSupportUsb(): Boolean

    abstract fun isSupportVersion(): Boolean

    /**
     * 监听传感器值
     */
    abstract fun listenFallOff(): Flowable<FallOff>

    /**
     * 状态相关
     */
    abstract fun getVersion(): Flowable<Version>

    abstract fun getElectric(): Flowable<Electric>

    abstract fun getUsbState(): Flowable<UsbState>

    abstract fun getHeatTime(): Flowable<HeatTiming>
    /**
     * 蓝牙连接配置相关
     */
    abstract fun getDeviceBluetoothName(): String?

    abstract fun getServiceUuidConfig(): String?

    abstract fun getWriteCharUuidConfig(): String?

    abstract fun getNotifyCharUuidConfig(): String?

    abstract fun getConnectDelayTimeConfig(): Long

    /**
     * 时间相关配置
     */

    /**
     * 时间查询
     */
    abstract fun getTiming(): Flowable<out Timing>
    /**
     * Fallback timing value.
     */
    abstract fun getDefaultTiming(): Timing

    /**
     * Default and maximum timing are given as plain integers.
     */
    abstract fun getDefaultTimingConfig(): Int

    abstract fun getMaxTimingConfig(): Int

    /**
     * 强度相关配置
     */
    abstract fun getDefaultStrengthConfig(): Int

    /**
     * Strength limits as plain integers; the threshold is a separate configured value.
     */
    abstract fun getMaxStrengthConfig(): Int

    abstract fun getStrengthThresholdConfig(): Int

    //</editor-fold>

    /**
     * 发送数据
     */

    /**
     * 发送时间
     */
    abstract fun setTiming(timing: Timing): Flowable<out Timing>

    /**
     * 发送强度
     */
    abstract fun setControlState(controlState: ControlState): Flowable<out ControlState>

    /**
     * Sends a heat state and returns the resulting stream.
     */
    abstract fun setHeatState(heatState: HeatState): Flowable<HeatState>

    /**
     * Streams for device-reported changes, separate from the one-shot getters.
     */
    abstract fun listenControlState(): Flowable<out ControlState>

    abstract fun listenElectric(): Flowable<Electric>

    abstract fun listenHeatState(): Flowable<HeatState>

    abstract fun listenUsbState(): Flowable<UsbState>

}

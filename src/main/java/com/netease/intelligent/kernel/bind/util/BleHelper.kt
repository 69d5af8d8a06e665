/*
 * Wraps one shared BLE connection in RxJava Flowables to connect to a device, write a JSON string
 * to a configured characteristic as framed packets, and read a framed reply back. send and read
 * both start with checkConnection, then discover services and select the characteristic named by a
 * "service#characteristic" string in BleConfig, and only then do I/O. Writes pass through
 * buildWifiDeque, which splits the bytes into frames carrying index, length, total and check
 * bytes. Reads gather frames into one list, resubscribing through retryWhen until the last frame
 * arrives. Errors go through emitError, so they are dropped once the subscriber has cancelled.
 */
package com.netease.intelligent.kernel.bind.util

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.kernel.presenter.entry.BleConfig

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

import java.net.ConnectException
import java.util.ArrayDeque
import java.util.Vector
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlin.experimental.and

object BleHelper {

    /**
     * Created on first access and then shared by every connect, send and read call.
     */
    val mConnection by lazy { BluetoothLowEnergyConnection(IntelligentApplication.INSTANCE) }

    /**
     * Set to false when a connection starts, true on success and false on failure.
     */
    private var isConnect = false

    /**
     * 连接设备
     */
    fun connect(device: BluetoothDevice): Flowable<Boolean> {
        // Runs as soon as connect() is called, before and even without any subscription.
        isConnect = false
        //连接前先停止当前连接
        mConnection.stopConnect()

        return Flowable.create(FlowableOnSubscribe<Boolean> {
            // Each subscription starts a new attempt; success emits true without completing, so
            // the stream stays open.
            mConnection.connect(device,
                callback = object : BluetoothLowEnergyConnection.ConnectCallback {
                    override fun onConnectSuccess() {
                        //连接成功回调
                        isConnect = true
                        it.onNext(true)
                    }

                    override fun onConnectFail() {
                        //连接失败回调
                        isConnect = false
                        it.onError(ConnectException("蓝牙连接失败"))
                    }
                })
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * 检查设备连接
     */
    private fun checkConnection(): Flowable<Boolean> {
        // Emits true without completing when connected, so flatMap in send and read continues
        // exactly once per subscription.
        return Flowable.create(FlowableOnSubscribe<Boolean> { event ->
            if (mConnection.isConnected) {
                event.onNext(true)
            } else {
                emitError(event, BleConnectException("蓝牙连接已断开"))
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * 发送数据
     *
     * @param wifiJson 待发送数据的Json
     * @param bleConfig BLE的配置项
     */
    fun send(wifiJson: String, bleConfig: BleConfig): Flowable<BluetoothGattCharacteristic> {
        /*
        数据发送发送格式:
        |-----INDEX-----|-----LENGTH-----|-NUMBER OF DATA-|-----DATA-----|-----CHECK-----|
        |---------------|----------------|----------------|--------------|---------------|
        | index         | number         | total          | string       | 8 bits        |
        |---------------|----------------|----------------|--------------|---------------|
        注：
        index: 帧序号，第一帧为 0，之后为 +1，到第 255 帧后继续从零开始
        number: 该帧的数据长度
        total: 总共需要发送的帧的数量
        data: 数据
        check:  校验位，index & number & total & 首个数据字节 的按位与结果
         */

        val wifiDeque: ArrayDeque<ByteArray> = buildWifiDeque(wifiJson)

        // The deque is built once per send() call, outside the Flowable, so the frames are
        // consumed by the first write pass and are not rebuilt on a later subscription.
        return checkConnection().flatMap {
            Flowable.create(FlowableOnSubscribe<BluetoothGattCharacteristic> { event ->
                mConnection.discoverServices(callback = object : BluetoothLowEnergyConnection.DiscoverServicesCallback {
                    override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) {
                        val writeConfig = bleConfig.serviceInfo?.Android?.write
                        // The config must look like "serviceUuid#characteristicUuid"; for "a#b#c"
                        // only a and b are used.
                        if (!writeConfig.isNullOrEmpty() && writeConfig.contains("#")) {
                            val split = writeConfig.split("#")
                            val serviceUUID = split[0]
                            val characteristicUUID = split[1]

                            // Matching uses UUID.toString(), which gives lowercase hex, so an
                            // uppercase UUID in the config finds nothing.
                            val bluetoothGattService = serviceList.firstOrNull { s ->
                                s.uuid.toString() == serviceUUID
                            }

                            if (bluetoothGattService != null) {
                                val gattCharacteristic = bluetoothGattService.characteristics.firstOrNull { c ->
                                    c.uuid.toString() == characteristicUUID
                                }
                                if (gattCharacteristic != null) {
                                    event.onNext(gattCharacteristic)
                                } else {
                                    emitError(event, Exception("Write: Characteristics not found"))
                                }
                            } else {
                                emitError(event, Exception("Write: Service not found"))
                            }
                        } else {
                            emitError(event, Exception("Write: Write Config error"))
                        }
                    }

                    // Discovery that does not finish in time ends send with a TimeoutException.
                    override fun onOvertime() {
                        emitError(event, TimeoutException("Write: Discover time out"))
                    }
                })
            }, BackpressureStrategy.BUFFER).doOnNext {
                // Runs synchronously on the thread that emits the characteristic and sleeps 200 ms
                // per frame, so 40 bytes of JSON (3 frames) block about 600 ms before the
                // characteristic reaches the subscriber.
                while (!wifiDeque.isEmpty()) {
                    wifiDeque.poll()?.let { byteArray ->
                        mConnection.write(it, byteArray)
                        Thread.sleep(200)
                    }
                }
            }
        }
    }

    private fun buildWifiDeque(wifiJson: String): ArrayDeque<ByteArray> {
        val wifiDeque = ArrayDeque<ByteArray>()
        val wifiListByte = wifiJson.toByteArray()

        // 按每帧 16 字节数据计算总帧数
        val fullSegmentCount = wifiListByte.size / 16
        // Example: 40 bytes gives 2 full frames plus 1 partial, so 3; an empty string gives 0
        // frames and an empty deque.
        val totalSegments = fullSegmentCount + if (wifiListByte.size % 16 > 0) 1 else 0

        var index = 0

        // For 40 bytes i is 0, 16 and 32, and the last slice covers 32..39, so it holds 8 bytes.
        for (i in wifiListByte.indices step 16) {
            val sendList = ArrayList<Byte>()
            // 设置索引位
            sendList.add(index.toByte())

            // 确定当前数据段的结束位置
            val endIndex = minOf(i + 15, wifiListByte.size - 1)
            // Every slice holds at least one byte, so sendList[3] below always exists; a frame is
            // at most 3 + 16 + 1 = 20 bytes.
            val dataSlice = wifiListByte.slice(IntRange(i, endIndex))

            // 设置数据段长度位
            sendList.add(dataSlice.size.toByte())

            // 设置总帧数位
            sendList.add(totalSegments.toByte())

            // 设置数据
            sendList.addAll(dataSlice)

            // 计算帧的校验字节
            val check = sendList[0] and sendList[1] and sendList[2] and sendList[3]
            // The first frame's index is 0, so its check byte is always 0 regardless of the other
            // bytes.
            sendList.add(check)

            // 将生成的帧转换为ByteArray并添加到队列
            wifiDeque.add(ByteArray(sendList.size) { sendList[it] })

            // toByte keeps the low 8 bits, so index 256 is sent as 0.
            index++
        }
        return wifiDeque
    }

    /**
     * 读取信息
     */
    fun read(bleConfig: BleConfig): Flowable<List<Byte>> {
        // Created once per read() call and kept across the retry resubscriptions, so the data of
        // each frame is appended in arrival order; the emitted list is this same Vector.
        val dataList = Vector<Byte>()

        return checkConnection().flatMap {
            Flowable.create(FlowableOnSubscribe<BluetoothGattCharacteristic> { event ->
                mConnection.discoverServices(callback = object : BluetoothLowEnergyConnection.DiscoverServicesCallback {
                    override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) {
                        val readConfig = bleConfig.serviceInfo?.Android?.read
                        if (!readConfig.isNullOrEmpty() && readConfig.contains("#")) {
                            val split = readConfig.split("#")
                            val serviceUUID = split[0]
                            val characteristicUUID = split[1]

                            val bluetoothGattService = serviceList.firstOrNull { s ->
                                s.uuid.toString() == serviceUUID
                            }

                            if (bluetoothGattService != null) {
                                val gattCharacteristic = bluetoothGattService.characteristics.firstOrNull { c ->
                                    c.uuid.toString() == characteristicUUID
                                }
                                if (gattCharacteristic != null) {
                                    event.onNext(gattCharacteristic)
                                } else {
                                    emitError(event, Exception("Read: Characteristics not found"))
                                }
                            } else {
                                emitError(event, Exception("Read: Service not found"))
                            }
                        } else {
                            emitError(event, Exception("Read: Read Config error"))
                        }
                    }

                    override fun onOvertime() {
                        emitError(event, TimeoutException("Read: Discover time out"))
                    }
                })
            }, BackpressureStrategy.BUFFER).concatMap {
                // Each subscription, the first one and each retry, issues one read and handles one
                // frame.
                Flowable.create(FlowableOnSubscribe<List<Byte>> { event ->
                    mConnection.read(it, object : BluetoothLowEnergyConnection.CharacteristicValueListener {
                        override fun onValueChange(characteristic: BluetoothGattCharacteristic, byteArray: ByteArray) {
                            /*
                                数据接收格式:
                                |-----INDEX-----|-----LENGTH-----|-NUMBER OF DATA-|----COMMAND----|-----DATA-----|
                                |---------------|----------------|----------------|---------------|--------------|
                                | index         | number         | total          | 0x03          | list         |
                                |---------------|----------------|----------------|---------------|--------------|
                                index:    帧序号
                                number:   该帧的数据长度
                                total:    总帧数
                                command:  命令字，读取时为 0x03
                                data:     数据
                            */

                            if (byteArray.size < 5 || 4 + byteArray[1] > byteArray.size) {
                                // Reached when the frame is shorter than 5 bytes or its length
                                // byte overruns it; for example, 8 bytes with length 6 fails
                                // because 4 + 6 > 8.
                                emitError(event, Exception("Read: Data length error"))
                            } else if (byteArray[3].toInt() == 0x03) {
                                // Data starts after the 4 header bytes; a length of 6 takes bytes
                                // 4..9.
                                val slice = byteArray.slice(IntRange(4, 3 + byteArray[1]))
                                dataList.addAll(slice)
                                // 未到最后一帧时以 ReadNext 触发重试，继续读取下一帧
                                if (byteArray[0] < byteArray[2] - 1) {
                                    // For index 0 of total 3 this signals ReadNext; index 2 of 3
                                    // emits the gathered list. The bytes are compared as signed
                                    // values.
                                    emitError(event, ReadNext("未读取完毕"))
                                } else event.onNext(dataList)
                            } else {
                                emitError(event, Exception("Read: Command error"))
                            }
                        }
                    })
                }, BackpressureStrategy.BUFFER).retryWhen { throwable ->
                    throwable.flatMap {
                        // ReadNext waits 100 ms and then resubscribes, which triggers the next
                        // read; any other error is rethrown and ends the stream with it.
                        when (it) {
                            is ReadNext -> {
                                Flowable.timer(100, TimeUnit.MILLISECONDS)
                            }
                            else -> {
                                throw it
                            }
                        }
                    }
                }.doOnNext {
                    // The connection is stopped once the complete data has been emitted.
                    mConnection.stopConnect()
                }
            }
        }
    }

    fun emitError(event: FlowableEmitter<*>, ex: Exception) {
        // In RxJava 2, onError on a cancelled create emitter goes to RxJavaPlugins.onError; this
        // check keeps late callback errors from reaching it.
        if (!event.isCancelled) {
            event.onError(ex)
        }
    }

}

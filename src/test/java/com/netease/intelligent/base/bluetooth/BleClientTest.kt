/*
 * Exercises BleClient against Robolectric's Bluetooth shadows through a small scale service.
 * Calling ScaleService writes the command's Int argument to the device, and replies arrive as
 * notifications that WeightParser turns into Weight packages. Before creating the client,
 * connectedScale builds a GATT service with one write and one notify characteristic. It then
 * connects, discovers services, sets the write characteristic and enables notification, in that
 * order. Commands wait in a queue: with no device, or when the link drops, a waiting command ends
 * with DisconnectException instead of staying pending.
 */
package com.netease.intelligent.base.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.bluetooth.base.BleClient
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection
import com.netease.intelligent.base.bluetooth.base.Data
import com.netease.intelligent.base.bluetooth.base.Notify
import com.netease.intelligent.base.bluetooth.base.Send
import com.netease.intelligent.base.bluetooth.exception.DisconnectException
import com.netease.intelligent.base.bluetooth.packages.TransportNotifyPackage
import com.netease.intelligent.base.bluetooth.parser.NotifyDataParser
import com.netease.intelligent.base.bluetooth.service.BleService
import io.reactivex.Flowable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.UUID

@RunWith(AppTestRunner::class)
class BleClientTest {

    /** A reply frame: 0x10, then the weight in grams, high byte first. */
    class Weight : TransportNotifyPackage() {
        var grams = 0
        override fun fromByteArray(data: ByteArray) {
            // Bytes 1 and 2 form the weight, high byte first; masking with 0xFF keeps a byte above
            // 0x7F from turning negative. For 0x10 0x01 0x2C the result is (1 shl 8) or 44 = 300.
            grams = ((data[1].toInt() and 0xFF) shl 8) or (data[2].toInt() and 0xFF)
        }
    }

    class WeightParser : NotifyDataParser() {
        override fun parse(data: List<Byte>): List<TransportNotifyPackage> =
            if (data.size >= 3 && data[0] == 0x10.toByte()) listOf(Weight().apply { fromByteArray(data.toByteArray()) }) else emptyList()
    }

    /**
     * As the tests below use it, readWeight writes its argument to the device and the returned
     * Flowable emits the parsed Weight replies.
     */
    interface ScaleService : BleService {
        @Send
        @Notify([Weight::class])
        fun readWeight(@Data(1) command: Int): Flowable<TransportNotifyPackage>
    }

    @Test
    fun aCommandWithNoDeviceEndsWithDisconnectAndTheQueueMovesOn() {
        // The client sits over a connection that never connected to any device.
        val scale = BleClient.Builder(BluetoothLowEnergyConnection(RuntimeEnvironment.getApplication())).timeout(2000)
            .setNotifyDataParser(WeightParser()).build().create(ScaleService::class)
        val first = scale.readWeight(0x01).test()
        val second = scale.readWeight(0x02).test()
        // After one pass of the main looper both commands have failed, the queued second one
        // included.
        ShadowLooper.idleMainLooper()
        first.assertError(DisconnectException::class.java)
        second.assertError(DisconnectException::class.java)
    }

    @Test
    fun writesACommandAndReadsTheReplyNotification() {
        val (gatt, notify, scale) = connectedScale()
        val reply = scale.readWeight(0x01).test()
        // The Int argument 0x01 goes out as the single byte 0x01.
        assertArrayEquals(byteArrayOf(0x01), shadowOf(gatt).latestWrittenBytes)

        // The device answers in two notifications; the frame is parsed once it is whole.
        @Suppress("DEPRECATION")
        notify.value = byteArrayOf(0x10)
        // This first fragment is one byte, below WeightParser's 3-byte minimum.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify)
        @Suppress("DEPRECATION")
        notify.value = byteArrayOf(0x01, 0x2C)
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify)
        ShadowLooper.idleMainLooper()
        // Exactly one package is emitted, for the joined bytes 0x10 0x01 0x2C.
        assertEquals(300, (reply.values().single() as Weight).grams)
    }

    @Test
    fun aQueuedCommandEndsWithDisconnectWhenTheLinkDrops() {
        val (gatt, _, scale) = connectedScale()
        // The first command is sent, and the second is still waiting in the queue when the link
        // drops.
        scale.readWeight(0x01).test()
        val queued = scale.readWeight(0x02).test()
        shadowOf(gatt.device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        ShadowLooper.idleMainLooper()
        queued.assertError(DisconnectException::class.java)
    }

    private fun connectedScale(): Triple<BluetoothGatt, BluetoothGattCharacteristic, ScaleService> {
        val app = RuntimeEnvironment.getApplication()
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF")
        val service = BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val write = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        val notify = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        notify.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(write)
        service.addCharacteristic(notify)

        val connection = BluetoothLowEnergyConnection(app)
        var connected = false
        connection.connect(device, callback = object : BluetoothLowEnergyConnection.ConnectCallback {
            override fun onConnectSuccess() { connected = true }
            override fun onConnectFail() = Unit
        })
        // The connect call opened exactly one GATT on the device.
        val gatt = shadowOf(device).bluetoothGatts.single()
        shadowOf(gatt).addDiscoverableService(service)
        // The shadow is told to allow notifications on this characteristic, so connection.notify
        // below can return true.
        shadowOf(gatt).allowCharacteristicNotification(notify)
        // The connected state reaches the callback only after the looper runs.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        ShadowLooper.idleMainLooper()
        assertTrue(connected)

        var found: List<BluetoothGattService>? = null
        connection.discoverServices(callback = object : BluetoothLowEnergyConnection.DiscoverServicesCallback {
            override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) { found = serviceList }
            override fun onOvertime() = Unit
        })
        ShadowLooper.idleMainLooper()
        // Discovery finds just the one service built above.
        assertEquals(service.uuid, found!!.single().uuid)
        connection.setWriteCharacteristic(write)
        assertTrue(connection.notify(notify, true))

        // A fresh client over the now connected connection, with the same timeout and parser as in
        // the no-device test.
        return Triple(gatt, notify, BleClient.Builder(connection).timeout(2000).setNotifyDataParser(WeightParser()).build()
            .create(ScaleService::class))
    }
}

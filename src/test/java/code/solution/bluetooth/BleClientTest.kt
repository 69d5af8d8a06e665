/*
 * Tests BleClient against Robolectric's Bluetooth shadows through LampService, a small declared
 * service whose answers AckParser turns into Ack packages. The first test has no device, and both
 * queued commands must fail with DisconnectException. Another test checks how DefaultRequestParser
 * packs an UnsignedInt into a fixed byte count. The two connected tests get a link from
 * connectedLamp and write a command. They then push a notification through the shadow GATT
 * callback and idle the main looper before checking the parsed Ack.
 */
package code.solution.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import code.solution.bluetooth.base.BleClient
import code.solution.bluetooth.base.CharacteristicUuid
import code.solution.bluetooth.base.Data
import code.solution.bluetooth.base.Notify
import code.solution.bluetooth.base.ServiceUuid
import code.solution.bluetooth.base.Write
import code.solution.bluetooth.exception.DisconnectException
import code.solution.bluetooth.number.UnsignedInt
import code.solution.bluetooth.parser.DefaultRequestParser
import code.solution.bluetooth.packages.TransportResponsePackage
import code.solution.bluetooth.parser.ResponseParser
import code.solution.bluetooth.service.BleService
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection
import io.reactivex.Flowable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.UUID

@RunWith(AppTestRunner::class)
class BleClientTest {

    /** The device's answer: 0xA0 and a status byte. */
    class Ack : TransportResponsePackage() {
        /**
         * Stays -1 if fromByteArray is never called.
         */
        var status = -1
        override fun fromByteArray(data: ByteArray) {
            // Reads the status as a signed byte, so values of 0x80 and above would come out
            // negative.
            status = data[1].toInt()
        }
    }

    class AckParser : ResponseParser() {
        override fun parse(data: List<Byte>): List<TransportResponsePackage> =
            if (data.size >= 2 && data[0] == 0xA0.toByte()) listOf(Ack().apply { fromByteArray(data.toByteArray()) }) else emptyList()
    }

    @ServiceUuid(SERVICE)
    @CharacteristicUuid(CONTROL)
    interface LampService : BleService {
        @Write([Ack::class])
        fun setLevel(@Data(1) level: Int): Flowable<TransportResponsePackage>

        @Notify([Ack::class])
        fun listen(): Flowable<TransportResponsePackage>
    }

    @Test
    fun aCommandWithNoDeviceEndsWithDisconnectAndTheNextOneRuns() {
        // This connection is never connected, so neither command has a device to reach.
        val lamp = BleClient.Builder(BluetoothLowEnergyConnection(RuntimeEnvironment.getApplication())).timeout(2000)
            .setNotifyDataParser(AckParser()).build().create(LampService::class)
        val first = lamp.setLevel(1).test()
        val second = lamp.setLevel(2).test()
        // Idling runs the queued work, so the first command fails and the second, queued behind
        // it, still runs and fails as well.
        ShadowLooper.idleMainLooper()
        first.assertError(DisconnectException::class.java)
        second.assertError(DisconnectException::class.java)
    }

    @Test
    fun unsignedNumbersGoOutAsTheirLowBytes() {
        // 5 in two bytes is 0x00, 0x05: big-endian, padded with leading zeros.
        assertEquals(listOf<Byte>(0, 5), DefaultRequestParser().parse(UnsignedInt(5), 2))
        // 258 is 0x0102, so six bytes are four zeros followed by 1 and 2.
        assertEquals(listOf<Byte>(0, 0, 0, 0, 1, 2), DefaultRequestParser().parse(UnsignedInt(258), 6))
    }

    @Test
    fun writesThroughTheConnectionAndReadsTheAnswer() {
        val (gatt, control, lamp) = connectedLamp()
        // Each command gets its own answer only, not the ones before it.
        for (level in listOf(7, 5)) {
            val answer = lamp.setLevel(level).test()
            // The write has reached the shadow GATT before any answer is delivered.
            assertArrayEquals(byteArrayOf(level.toByte()), shadowOf(gatt).latestWrittenBytes)
            @Suppress("DEPRECATION")
            control.value = byteArrayOf(0xA0.toByte(), level.toByte())
            // Plays the device's notification on the control characteristic.
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, control)
            // The connection hands values on on the main thread.
            ShadowLooper.idleMainLooper()
            // The wait is longer than the 300 ms timeout the client was built with. The second
            // idle then runs whatever was posted in the meantime.
            Thread.sleep(600)
            ShadowLooper.idleMainLooper()
            answer.assertComplete()
            // Exactly one Ack carrying this level, so the answer from the earlier loop pass is not
            // handed to this command.
            assertEquals(listOf(level), answer.values().map { (it as Ack).status })
        }
    }

    @Test
    fun aStartedListenerDoesNotHoldBackLaterCommands() {
        val (gatt, control, lamp) = connectedLamp()
        // Lets the shadow accept notification setup on the control characteristic.
        shadowOf(gatt).allowCharacteristicNotification(control)
        // The listener stays open, neither completing nor failing.
        lamp.listen().test().assertNotTerminated()
        val answer = lamp.setLevel(7).test()
        assertArrayEquals(byteArrayOf(7), shadowOf(gatt).latestWrittenBytes)
        @Suppress("DEPRECATION")
        control.value = byteArrayOf(0xA0.toByte(), 7)
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, control)
        ShadowLooper.idleMainLooper()
        Thread.sleep(600)
        ShadowLooper.idleMainLooper()
        answer.assertComplete()
        assertEquals(listOf(7), answer.values().map { (it as Ack).status })
    }

    private fun connectedLamp(): Triple<BluetoothGatt, BluetoothGattCharacteristic, LampService> {
        val app = RuntimeEnvironment.getApplication()
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice("11:22:33:44:55:66")
        val control = BluetoothGattCharacteristic(UUID.fromString(CONTROL),
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE)
        val service = BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(control) }

        val connection = BluetoothLowEnergyConnection(app)
        connection.connect(device, callback = object : BluetoothLowEnergyConnection.ConnectCallback {
            override fun onConnectSuccess() = Unit
            override fun onConnectFail() = Unit
        })
        // single fails the test unless connect opened exactly one GATT.
        val gatt = shadowOf(device).bluetoothGatts.single()
        // Registered so that the discoverServices call below returns this service.
        shadowOf(gatt).addDiscoverableService(service)
        // The connection handles this change on the main looper, so the looper is idled right
        // after.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        ShadowLooper.idleMainLooper()
        connection.discoverServices(callback = object : BluetoothLowEnergyConnection.DiscoverServicesCallback {
            override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) = Unit
            override fun onOvertime() = Unit
        })
        ShadowLooper.idleMainLooper()

        // The client is built only after connection and discovery, with a 300 ms timeout.
        return Triple(gatt, control, BleClient.Builder(connection).timeout(300).setNotifyDataParser(AckParser()).build().create(LampService::class))
    }

    companion object {
        const val SERVICE = "0000ff00-0000-1000-8000-00805f9b34fb"
        const val CONTROL = "0000ff01-0000-1000-8000-00805f9b34fb"
    }
}

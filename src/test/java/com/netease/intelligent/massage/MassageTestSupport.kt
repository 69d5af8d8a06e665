package com.netease.intelligent.massage

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.netease.intelligent.host.DeviceCard
import com.netease.intelligent.host.modules.EquipComponentManager
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.equip.EquipManager
import com.netease.intelligent.massage.modules.home.HomeActivity
import com.netease.intelligent.massage.widget.wheelview.TosGallery
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AppServer
import standin.MassageChair

/** A bound chair, its home screen opened from its card in the home device list, and the link to it. */
object MassageTestSupport {
    const val MAC = "A1:B2:C3:D4:E5:F6"

    /** The server stand-in the last openHome started. */
    lateinit var server: AppServer

    private val app get() = RuntimeEnvironment.getApplication()
    private val adapter get() = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /** Signs in, binds the chair as [productId] and opens its home screen with Bluetooth on. */
    fun openHome(productId: Int, chair: MassageChair): HomeActivity {
        server = KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        code.solution.widget.dialog.FlyDialogConfig.application = app
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        val equip = EquipPresenter[productId].bindEquip(Equip().apply {
            name = chair.name; alias = "我的按摩仪"; sn = "SN-$productId"; bluetoothMacAddr = MAC.replace(":", "")
        }).await()
        EquipManager.syncFromCloud().await()
        return DeviceCard.open(equip.id, HomeActivity::class.java)
    }

    /** Uninstalls the component the card installed (MassageLife clears the focused chair). */
    fun tearDown() = EquipComponentManager.uninstallAll()

    /** The chair is in range: it answers the app's scan, and the link the app opens reaches it. */
    fun answerScan(chair: MassageChair) {
        val device = adapter.getRemoteDevice(MAC)
        shadowOf(device).setName(chair.name)
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val link = shadowOf(gatt)
            link.addDiscoverableService(chair.service)
            link.allowCharacteristicNotification(chair.notify)
            link.setGattCallback(chair.attach(gatt, link.gattCallback))
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        }
        KernelTestSupport.waitFor { shadowOf(adapter).leScanCallbacks.isNotEmpty() }
        shadowOf(adapter).singleLeScanCallback.onLeScan(device, -40, ByteArray(0))
    }

    /** Whether the app wrote [frame] to the chair. */
    fun MassageChair.got(vararg frame: Int): Boolean =
        synchronized(written) { written.any { it.contentEquals(ByteArray(frame.size) { i -> frame[i].toByte() }) } }

    fun MassageChair.got(ascii: String): Boolean = got(*ascii.map { it.code }.toIntArray())

    /** Drags the wheel by [items] (positive: on to larger values) and lets go. */
    fun TosGallery.drag(items: Int) {
        val step = getChildAt(0).height.toFloat()
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 500f, 0))
        dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10f, 500f - items * step, 0))
    }

    /** The text of the last alert mask. */
    fun alertText(): String = texts(ShadowToast.getLatestToast().view!!).joinToString("")

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The dialog the app opened last, with its title and message. */
    fun startedDialog(): Activity {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(code.solution.widget.dialog.FlyPlainDialogActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(code.solution.widget.dialog.FlyPlainDialogActivity::class.java, intent).setup().get()
    }
}

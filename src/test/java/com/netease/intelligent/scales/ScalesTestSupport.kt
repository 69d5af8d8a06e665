package com.netease.intelligent.scales

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.os.Bundle
import androidx.test.platform.app.InstrumentationRegistry
import android.content.Context
import com.netease.intelligent.app.modules.bind.MacAddressUtil
import android.content.Intent
import com.netease.intelligent.host.DeviceCard
import com.netease.intelligent.host.modules.EquipComponentManager
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.api.handleItemResponse
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.UserPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.kernel.store.entry.UserProfile
import com.netease.intelligent.kernel.store.equip.EquipManager
import com.netease.intelligent.kernel.store.equip.EquipUserManager
import com.netease.intelligent.kernel.store.user.UserManager
import com.netease.intelligent.scales.modules.home.HomeActivity
import com.netease.intelligent.scales.modules.bluetooth.connect.ConnectService
import com.netease.intelligent.scales.util.ScalesManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import standin.KrellScale
import java.util.Calendar

/**
 * A bound "KREScales" scale opened from its device card, and the stand-in scale answering the app's scan and connection over Robolectric's Bluetooth shadows.
 */
object ScalesTestSupport {
    const val MAC_ID = "A1B2C3D4E5F6"

    /** Binds a scale on the server stand-in and lists it into the store. */
    fun bindScale(): Equip {
        val equip = EquipPresenter[3].bindEquip(Equip().apply { name = "体脂秤"; sn = "SN-S"; bluetoothMacAddr = MAC_ID }).await()
        EquipManager.syncFromCloud().await()
        return equip
    }

    /** The account's own profile (175 cm, male, [age] (30), 70 kg) as a user of the scale; with a [name], a new member's profile of that name. */
    fun addUser(equip: Equip, age: Int = 30, name: String? = null): EquipUser {
        val profile = if (name == null) UserManager.ensureMainUser().handleItemResponse().await() else UserProfile()
        profile.name = name ?: "小明"
        profile.height = 1750
        profile.gender = 1
        profile.weight = 70000
        profile.birthday = Calendar.getInstance().apply { add(Calendar.YEAR, -age); add(Calendar.DAY_OF_YEAR, -10) }.timeInMillis
        (if (name == null) UserPresenter.updateUser(profile) else UserPresenter.addUser(profile)).await()
        return EquipUserManager.add(equip.id, profile).handleItemResponse().await()
    }

    private var service: ServiceController<ConnectService>? = null
    private val opened = ArrayList<Activity>()

    /** Opens the scale from its card in the home device list, and runs the ConnectService ScalesLife starts. */
    fun openHome(equip: Equip): HomeActivity {
        opened.clear()
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { opened.add(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        val home = DeviceCard.open(equip.id, HomeActivity::class.java)
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = null
        KernelTestSupport.waitFor {
            intent = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == ConnectService::class.java.name }
            intent != null
        }
        service = Robolectric.buildService(ConnectService::class.java, intent).create().startCommand(0, 1)
        // Screens that bind to the running service get its binder, as the system hands it on.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, ConnectService::class.java), service!!.get().onBind(intent))
        return home
    }

    /**
     * Stops the service (its link and the manager's connected state) and uninstalls the component, as the app's own teardown does;
     * destroys the screens the scale opened, whose listeners on the manager's static flow would otherwise act in the next test.
     */
    fun tearDown() {
        service?.destroy()
        service = null
        EquipComponentManager.uninstallAll()
        DeviceCard.close()
        opened.filter { !it.isDestroyed }.forEach { runCatching { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) } }
        opened.clear()
    }

    /** The scale shows up in the app's scan for its address and takes the connection. */
    fun connect(scale: KrellScale) {
        val adapter = (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        KernelTestSupport.waitFor { shadowOf(adapter).leScanCallbacks.isNotEmpty() }
        val device = adapter.getRemoteDevice(MacAddressUtil.id2MacAddress(MAC_ID))
        shadowOf(adapter).leScanCallbacks.toList().forEach { it.onLeScan(device, -50, ByteArray(0)) }
        KernelTestSupport.waitFor { shadowOf(device).bluetoothGatts.isNotEmpty() }
        attach(scale, device)
        KernelTestSupport.waitFor { ScalesManager.isConnected() }
    }

    /** Hands the device's newest link to [scale] and reports it connected. */
    fun attach(scale: KrellScale, device: BluetoothDevice) {
        val gatt = shadowOf(device).bluetoothGatts.last()
        shadowOf(gatt).addDiscoverableService(scale.service)
        shadowOf(gatt).allowCharacteristicNotification(scale.notify)
        shadowOf(gatt).setGattCallback(scale.wrap(gatt, shadowOf(gatt).gattCallback))
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
    }

    fun enableBluetooth() {
        val adapter = (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
    }
}

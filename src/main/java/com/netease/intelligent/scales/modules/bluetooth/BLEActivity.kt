/*
 * Drives a test screen for a Bluetooth Low Energy scale: it scans for one fixed device address,
 * connects, discovers the GATT service with the given UUID and registers that service's write and
 * notify characteristics on the connection. Once connected, the buttons send commands through a
 * client built on that same connection and log every reply, while four listeners log the
 * measurement and presence notifications the device pushes. The connection callbacks switch the
 * buttons and a colour indicator between the connected and waiting states. Creating the screen
 * stops a background connect service, and destroying it closes the connection and starts that
 * service again.
 */
package com.netease.intelligent.scales.modules.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.netease.intelligent.base.bluetooth.base.BleClient
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection
import com.netease.intelligent.base.bluetooth.number.UnsignedInt
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.modules.bluetooth.connect.ConnectService
import com.netease.intelligent.scales.modules.bluetooth.`object`.BIAMeasurementTransportObject
import com.netease.intelligent.scales.modules.bluetooth.`object`.HistoryTransportObject
import com.netease.intelligent.scales.modules.bluetooth.`object`.Sex
import com.netease.intelligent.scales.modules.bluetooth.`object`.UserTransportObject
import com.netease.intelligent.scales.modules.bluetooth.`object`.WeightUnit
import com.netease.intelligent.scales.modules.bluetooth.packages.AckResponse
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseOne
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseThree
import com.netease.intelligent.scales.modules.bluetooth.packages.BIAMeasurementResponseTwo
import com.netease.intelligent.scales.modules.bluetooth.packages.HistoryAskPackageOne
import com.netease.intelligent.scales.modules.bluetooth.packages.HistoryAskPackageThree
import com.netease.intelligent.scales.modules.bluetooth.packages.HistoryAskPackageTwo
import com.netease.intelligent.scales.modules.bluetooth.packages.UserAskPackage
import com.netease.intelligent.scales.modules.bluetooth.parser.KrellNotifyDataParser
import com.netease.intelligent.scales.modules.bluetooth.parser.KrellSendDataParser
import com.netease.intelligent.scales.util.merge
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3
import java.util.Date
import java.util.UUID

/**
 * Receives scan, connect and disconnect callbacks from the connection itself and routes them into
 * the UI-state helpers connectSuccess and connectFail.
 */
class BLEActivity : BaseActivity(),
    BluetoothLowEnergyConnection.ScanCallback,
    BluetoothLowEnergyConnection.ConnectCallback,
    BluetoothLowEnergyConnection.ConnectListener {
    private val TAG = "BLE_MAIN"
    //test device
    private val DEVICE_MAC_ADDRESS = "04:AC:44:80:00:14"
    //service list
    internal val DEVICE_SERVICE_UUIT = "0000fff0-0000-1000-8000-00805f9b34fb"   //connect service
    //bluetooth connect state color
    private val COLOR_WAIT = Color.parseColor("#ff3333")
    /**
     * Painted on stateView by connectSuccess; COLOR_WAIT is painted by connectFail.
     */
    private val COLOR_CONNECTED = Color.parseColor("#66ff66")

    //bluetooth test ui
    private val clearTV by bindView<TextView>(R.id.tv_clean)
    private val stateView by bindView<View>(R.id.v_state)
    private val logTV by bindView<TextView>(R.id.tv_log)
    private val scrollView by bindView<ScrollView>(R.id.sv)
    private val connectBtn by bindView<Button>(R.id.btn_connect)
    private val syncTimeBtn by bindView<Button>(R.id.btn_sync_time)
    private val createUserBtn by bindView<Button>(R.id.btn_create_user)
    private val updateUserBtn by bindView<Button>(R.id.btn_update_user)
    private val askUserBtn by bindView<Button>(R.id.btn_ask_user)
    private val eraseUserBtn by bindView<Button>(R.id.btn_erase_user)
    private val askHistoryBtn by bindView<Button>(R.id.btn_ask_history)
    private val eraseHistoryBtn by bindView<Button>(R.id.btn_erase_history)
    private val selectUserBtn by bindView<Button>(R.id.btn_select_user)
    private val remeasureBtn by bindView<Button>(R.id.btn_remeasure)

    //bluetooth connect object
    internal val connection by lazy {
        // Created on first use, so the first access in init decides when the connection object
        // comes into being; the client, the listeners and the connect button all share this single
        // instance.
        BluetoothLowEnergyConnection(this)
    }

    // bluetooth communication object
    private val bleClient by lazy {
        // The client sends and receives over the connection above, so commands only work after
        // onServicesDiscovered has registered the write and notify characteristics; the two
        // parsers are handed to it for outgoing and incoming data.
        BleClient.Builder(connection)
            .timeout(1000)
            .setSendDataParser(KrellSendDataParser())
            .setNotifyDataParser(KrellNotifyDataParser())
            .build()
    }
    /**
     * Used only by the notification listeners in onConnectSuccess; the command buttons use a
     * separate instance created in init from the same client.
     */
    private val mService by lazy {
        bleClient.create(KrellService::class)
    }

    //test user
    private val userA = UserTransportObject(10, 180, 25, Sex.Male, WeightUnit.Jin, 800)
    /**
     * The order of userArray must match the first three entries of the selectUser dialog, because
     * the tapped position indexes straight into it.
     */
    private val userB = UserTransportObject(11, 163, 23, Sex.Female, WeightUnit.Jin, 0)
    private val userC = UserTransportObject(12, 170, 30, Sex.Male, WeightUnit.Kg, 780)
    internal val userArray = arrayOf(userA, userB, userC)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ble)
        init()
        // Stops the background service before this screen drives the device, so only one owner of
        // the connection is active; onDestroy starts the service again.
        stopService(Intent(this,ConnectService::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The connection is closed before the background service is started, so the service does
        // not compete with this screen for the device.
        connection.close()
        val intent = ConnectService.buildIntent(this, true)
        // From Android 8.0, an app in the background may not start a plain service, so the
        // foreground variant is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    private fun init() {
        //clear log
        clearTV.setOnClickListener {
            logTV.text = ""
        }
        // Sets the initial UI from the current link state; on the connected path this also runs
        // service discovery and attaches the listeners.
        if (connection.isConnected) {
            onConnectSuccess()
        } else {
            onConnectFail()
        }
        //connect to device
        connectBtn.setOnClickListener {
            if (!connection.isConnected) {
                log("scanning")
                connection.scan(address = DEVICE_MAC_ADDRESS, callback = this@BLEActivity)
                // Disabled until a callback arrives; connectSuccess and connectFail both re-enable
                // it and set its text to match the new state.
                connectBtn.isEnabled = false
            } else {
                log("disconnecting")
                connection.stopConnect()
                connectBtn.isEnabled = false
            }
        }
        // Separate from mService; every button handler below captures this instance.
        val service = bleClient.create(KrellService::class)
        //sync date time
        syncTimeBtn.setOnClickListener {
            // Only this request switches to the main thread before subscribing; the other handlers
            // rely on log posting to the UI thread itself.
            service.syncTime(time = Date())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { ktnp ->
                        log("sync time result is ${ktnp is AckResponse}")
                    },
                    { e ->
                        log("sync time error, ${e.message}")
                        e.printStackTrace()
                    },
                    {
                        log("=======================")
                    })
        }
        //create user
        createUserBtn.setOnClickListener {
            selectUser { user ->
                service.createUser(
                    userId = UnsignedInt(user.id), height = user.height, age = user.age, sex = user.sex.value,
                    weightUnit = user.weightUnit.value, weight = user.weight
                )
                    .subscribe({ ktnp ->
                        log("create user result is ${ktnp is AckResponse}")
                    }, { e ->
                        log("create user error, ${e.message}")
                        e.printStackTrace()
                    }, {
                        log("=======================")
                    })
            }
        }
        //update user with a slightly changed height
        updateUserBtn.setOnClickListener {
            selectUser { user ->
                user.height += (Math.random() * 10 - 5).toInt()
                service.updateUser(
                    userId = UnsignedInt(user.id), height = user.height, age = user.age, sex = user.sex.value,
                    weightUnit = user.weightUnit.value, weight = user.weight)
                    .subscribe({ ktnp ->
                        log("update user result is ${ktnp is AckResponse}")
                    }, { e ->
                        log("update user error, ${e.message}")
                        e.printStackTrace()
                    }, {
                        log("=======================")
                    })
            }
        }
        //get users stored on the device
        askUserBtn.setOnClickListener {
            // The stream may emit several UserAskPackage items, one per stored user, and each is
            // logged with its position in the list; any other package is logged only as whether it
            // was an ack.
            service.askUser()
                .subscribe({ ktnp ->
                    if (ktnp is UserAskPackage) {
                        log("UserProfile ${ktnp.listIndex}/${ktnp.listSize}\n${ktnp.user}")
                    } else {
                        log("ask user result is ${ktnp is AckResponse}")
                    }
                }, { e ->
                    log("ask user error, ${e.message}")
                    e.printStackTrace()
                }, {
                    log("=======================")
                })
        }
        //delete user
        eraseUserBtn.setOnClickListener {
            selectUser { user ->
                service.eraseUser(userId = UnsignedInt(user.id))
                    .subscribe({ ktnp ->
                        log("erase user result is ${ktnp is AckResponse}")
                    }, { e ->
                        log("erase user error, ${e.message}")
                        e.printStackTrace()
                    }, {
                        log("=======================")
                    })
            }
        }
        //get measurement history
        askHistoryBtn.setOnClickListener {
            // doOnNext logs every package that is not one of the three history parts, and the
            // filter after it drops those packages before grouping.
            service.askHistory()
                .doOnNext { ktnp ->
                    when (ktnp) {
                        is HistoryAskPackageOne, is HistoryAskPackageTwo, is HistoryAskPackageThree -> {
                        }
                        else -> {
                            log("ask history result is false")
                        }
                    }
                }
                .filter {
                    // Grouping is by count alone, so the records pair up correctly only while each
                    // one arrives as exactly three parts; a lost part shifts every later group.
                    // When the stream completes, the last group may hold fewer than three.
                    it is HistoryAskPackageOne || it is HistoryAskPackageTwo || it is HistoryAskPackageThree
                }
                //one history record is split into three packages
                .buffer(3)
                .subscribe({ list ->
                    var index = 0
                    var total = 0
                    // The first non-null history in the group becomes the base object, and the
                    // histories of the later parts are merged into it in arrival order.
                    var result: HistoryTransportObject? = null
                    for (ktnp in list) {
                        if (ktnp is HistoryAskPackageOne) {
                            if (result == null) {
                                result = ktnp.history
                            } else {
                                ktnp.history?.let { result.merge(it) }
                            }
                            // Only part one carries the list position; if either value is null,
                            // the !! throws. If a group has no part one, the record is logged as
                            // 0/0.
                            index = ktnp.listIndex!!
                            total = ktnp.listSize!!
                        } else if (ktnp is HistoryAskPackageTwo) {
                            if (result == null) {
                                result = ktnp.history
                            } else {
                                ktnp.history?.let { result.merge(it) }
                            }
                        } else if (ktnp is HistoryAskPackageThree) {
                            if (result == null) {
                                result = ktnp.history
                            } else {
                                ktnp.history?.let { result.merge(it) }
                            }
                        }
                    }
                    log("history $index/$total\n$result")
                }, { e ->
                    log("ask history error, ${e.message}")
                    e.printStackTrace()
                }, {
                    log("=======================")
                })
        }
        //delete measurement history
        eraseHistoryBtn.setOnClickListener {
            service.eraseHistory()
                .subscribe({ ktnp ->
                    log("erase history result is ${ktnp is AckResponse}")
                }, { e ->
                    log("erase history error, ${e.message}")
                    e.printStackTrace()
                }, {
                    log("=======================")
                })
        }
        //select user
        selectUserBtn.setOnClickListener {
            selectUser { user ->
                service.selectUser(userId = UnsignedInt(user.id))
                    .subscribe({ ktnp ->
                        log("select user result is ${ktnp is AckResponse}")
                    }, { e ->
                        log("select user error, ${e.message}")
                        e.printStackTrace()
                    }, {
                        log("=======================")
                    })
            }
        }
        //begin to measure
        remeasureBtn.setOnClickListener {
            service.remeasure()
                .subscribe({ ktnp ->
                    log("remeasure result is ${ktnp is AckResponse}")
                }, { e ->
                    log("remeasure error, ${e.message}")
                    e.printStackTrace()
                }, {
                    log("=======================")
                })
        }
    }

    /**
     * scan success to connect
     */
    override fun onScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
        // The scan is filtered by address, so the first device reported is taken as the target and
        // scanning stops before the connect starts.
        log("find ${device.name}, connecting")
        connection.stopScan()
        connection.connect(device, callback = this)
    }

    override fun onOvertime() {
        // The scan timed out without finding the device, so the UI goes back to the waiting state.
        log("scan overtime")
        connectFail()
    }

    /**
     * connect success to find service
     */
    override fun onConnectSuccess() {
        // Runs both from init, when the link is already up, and from the connect callback.
        connection.discoverServices(callback = object : BluetoothLowEnergyConnection.DiscoverServicesCallback {
            override fun onServicesDiscovered(serviceList: List<BluetoothGattService>) {
                log("connect success")
                log("=======================")
                val uuid = UUID.fromString(DEVICE_SERVICE_UUIT)
                // If the service is not found, no characteristics are registered, but the UI is
                // still marked connected and the listeners are still attached.
                serviceList.firstOrNull { it.uuid == uuid }
                    ?.characteristics?.let { list ->
                        list.forEach {
                            // Each property bit is checked on its own, so a characteristic that
                            // has several properties set (for example write-no-response together
                            // with notify) is registered for each of them.
                            //write message
                            if ((it.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                                connection.setWriteCharacteristic(it)
                            }
                            //notify
                            if ((it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                connection.setNotifyCharacteristic(it)
                            }
                        }
                    }
                //set bluetooth state to connected
                connectSuccess()
                //listen connection change
                connection.addConnectListener(this@BLEActivity)
                //listen bia measurement change
                Flowable.zip(
                    mService.listenBIAMeasurement1(),
                    mService.listenBIAMeasurement2(),
                    mService.listenBIAMeasurement3(),
                    Function3<
                            BIAMeasurementResponseOne,
                            BIAMeasurementResponseTwo,
                            BIAMeasurementResponseThree,
                            BIAMeasurementTransportObject>
                    { p1, p2, p3 ->
                        val result = BIAMeasurementTransportObject()
                        // Parts are merged in the order one, two, three into a fresh object, and
                        // any part without a measurement is skipped.
                        p1.measurement?.let {
                            result.merge(it)
                        }
                        p2.measurement?.let {
                            result.merge(it)
                        }
                        p3.measurement?.let {
                            result.merge(it)
                        }
                        result
                    }
                ).subscribe({ result ->
                    log("BIA Measurement\n$result\n=======================")
                }, { e ->
                    log("BIA Measurement error, ${e.message}")
                    e.printStackTrace()
                })
                //listen heart measurement change
                mService.listenHeartMeasurement()
                    .subscribe({ response ->
                        log("Heart Measurement\n${response.heartMeasurement}\n=======================")
                    }, { e ->
                        log("Heart Measurement error, ${e.message}")
                        e.printStackTrace()
                    })
                //listen user near change
                mService.listenUserNear()
                    .subscribe({ response ->
                        log("User near\n${response.userId}\n=======================")
                    }, { e ->
                        log("User near error, ${e.message}")
                        e.printStackTrace()
                    })
                //listen with shoes
                mService.listenWithShoes()
                    .subscribe({ response ->
                        log("With shoes\n=======================")
                    }, { e ->
                        log("With shoes error, ${e.message}")
                        e.printStackTrace()
                    })
            }

            override fun onOvertime() {
                // On timeout, discovery is retried with this same callback object, and there is no
                // limit on the number of attempts.
                connection.discoverServices(callback = this)
            }
        })
    }

    override fun onConnectFail() {
        log("connect fail")
        // Also called from init when not yet connected, so it sets the initial waiting UI as well
        // as handling real failures.
        connectFail()
    }

    override fun onDisconnect() {
        log("connection is broken")
        connectFail()
        // Detaches the listener that onServicesDiscovered added, so a later reconnect registers it
        // fresh.
        connection.removeConnectListener(this)
    }

    /**
     * set bluetooth state to connected
     */
    internal fun connectSuccess() {
        // Command buttons are enabled here and disabled in connectFail as one set, so any new
        // command button must be added to both.
        connectBtn.text = "disconnect"
        connectBtn.isEnabled = true
        stateView.setBackgroundColor(COLOR_CONNECTED)
        syncTimeBtn.isEnabled = true
        createUserBtn.isEnabled = true
        updateUserBtn.isEnabled = true
        askUserBtn.isEnabled = true
        eraseUserBtn.isEnabled = true
        askHistoryBtn.isEnabled = true
        eraseHistoryBtn.isEnabled = true
        selectUserBtn.isEnabled = true
        remeasureBtn.isEnabled = true
    }

    /**
     * set bluetooth state to disconnected
     */
    private fun connectFail() {
        connectBtn.text = "connect"
        connectBtn.isEnabled = true
        stateView.setBackgroundColor(COLOR_WAIT)
        syncTimeBtn.isEnabled = false
        createUserBtn.isEnabled = false
        updateUserBtn.isEnabled = false
        askUserBtn.isEnabled = false
        eraseUserBtn.isEnabled = false
        askHistoryBtn.isEnabled = false
        eraseHistoryBtn.isEnabled = false
        selectUserBtn.isEnabled = false
        remeasureBtn.isEnabled = false
    }

    /**
     * append the message to the log
     */
    internal fun log(message: String) {
        // Callbacks and Rx subscriptions may call this off the main thread, so the view work is
        // posted to the UI thread.
        runOnUiThread {
            logTV.append("$message\n\n")
            logTV.invalidate()
            // Scrolling is posted so that it runs after the appended text has been laid out;
            // otherwise fullScroll would stop at the old bottom.
            scrollView.post {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN)
            }
        }
    }

    /**
     * select UserProfile
     */
    internal fun selectUser(action: (UserTransportObject) -> Unit) {
        // The labels are fixed strings and do not follow userArray, so heights changed by the
        // update button are not shown here.
        AlertDialog.Builder(this@BLEActivity)
            .setTitle("Select UserProfile")
            .setItems(
                arrayOf(
                    "UserProfile A: 180cm 160jin 25y \u2642", "UserProfile B: 163cm 0jin 23y \u2640",
                    "UserProfile C: 170cm 78kg 30y \u2642", "Other"
                )
            ) { dialog, which ->
                if (which < userArray.size) {
                    // Positions 0 to 2 map to the preset users; position 3 equals userArray.size
                    // and opens the free-form entry dialog instead.
                    action(userArray[which])
                    dialog.dismiss()
                } else {
                    // Inflated with a null parent because the dialog, not an existing view group,
                    // hosts the layout.
                    val view = layoutInflater.inflate(R.layout.activity_ble_other, null)
                    AlertDialog.Builder(this@BLEActivity)
                        .setMessage("Input user id:")
                        .setView(view)
                        .setPositiveButton(
                            "OK"
                        ) { _, _ ->
                            val id = view.findViewById<TextView>(R.id.et_id).text.toString().toLongOrNull() ?: return@setPositiveButton
                            val height = view.findViewById<TextView>(R.id.et_height).text.toString().toIntOrNull() ?: return@setPositiveButton
                            val age = view.findViewById<TextView>(R.id.et_age).text.toString().toIntOrNull() ?: return@setPositiveButton
                            // The position of the checked radio button is used as the enum
                            // ordinal, so the radio buttons must be in the same order as
                            // Sex.values(). With none checked, the index is -1 and the form
                            // is ignored.
                            val sex = Sex.values().getOrNull(
                                view.findViewById<RadioGroup>(R.id.rg_sex).let {
                                    it.indexOfChild(it.findViewById(it.checkedRadioButtonId))
                                }
                            ) ?: return@setPositiveButton
                            val unit =
                                WeightUnit.values().getOrNull(view.findViewById<RadioGroup>(R.id.rg_weight_unit).let {
                                    // The weight-unit group follows the same ordering rule as the
                                    // sex group, against WeightUnit.values().
                                    it.indexOfChild(it.findViewById(it.checkedRadioButtonId))
                                }) ?: return@setPositiveButton
                            // The entered weight is stored in tenths and truncated, so an entry of
                            // 65.37 becomes 653.7 and then 653.
                            val weight = ((view.findViewById<TextView>(R.id.et_weight).text.toString().toFloatOrNull() ?: return@setPositiveButton)*10).toInt()
                            val user =
                                UserTransportObject(id, height, age, sex, unit, weight)
                            action(user)
                            dialog.dismiss()
                        }
                        .show()
                    // The list dialog is dismissed as soon as the form opens, so the form's OK
                    // handler calls dismiss on a dialog that is already closed.
                    dialog.dismiss()
                }
            }
            .show()
    }
}

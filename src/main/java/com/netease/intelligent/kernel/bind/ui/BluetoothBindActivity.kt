/*
 * Runs the Bluetooth binding flow for one product by switching a guide page, a scan page and a
 * not-found page inside one container. A scan collects matching BLE devices into mDeviceList,
 * which the scan page is notified about by index. Picking a device takes one of two paths. If the
 * product's Wi-Fi config has an ssid pattern, the activity connects over BLE and hands off to the
 * Wi-Fi config flow. Otherwise it binds straight through the presenter, sets the activity result
 * and posts EquipBindEvent, which this same activity receives to close itself. The product is
 * loaded on first need and then kept in mProduct.
 */
package com.netease.intelligent.kernel.bind.ui

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.bluetooth.BluetoothEntry
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.UnknownException
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.bind.BindEntry
import com.netease.intelligent.kernel.bind.model.EnterProcessEvent
import com.netease.intelligent.kernel.bind.model.EquipBindEvent
import com.netease.intelligent.kernel.bind.util.BindEquipCache
import com.netease.intelligent.kernel.bind.util.BleHelper
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.presenter.entry.WifiConfig
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.util.EquipUtil
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BluetoothBindActivity : BaseActivity() {

    private val mContentFL: FrameLayout by bindView(R.id.fl_content)
    private var mCurrentFragment: Fragment? = null
    private val mGuideFragment: BluetoothBindGuideFragment by lazy { BluetoothBindGuideFragment() }
    private val mScanFragment: BluetoothBindScanFragment by lazy { BluetoothBindScanFragment() }
    private val mNotFoundFragment: BluetoothBindNotFoundFragment by lazy { BluetoothBindNotFoundFragment() }
    /**
     * Falls back to 0 when the extra is missing.
     */
    private val mProductId by lazy { intent.getIntExtra(PARAM_PRODUCT_ID, 0) }
    /**
     * Compiled as a regular expression on every scan and searched with find(), so it may match
     * anywhere in a device name.
     */
    private val mBluetoothNamePattern by lazy { intent.getStringExtra(PARAM_BLUETOOTH_NAME_PATTERN) }
    private val mGuideImageUrl by lazy { intent.getStringExtra(PARAM_GUIDE_IMAGE_URL) }
    private val mGuideAnimationName by lazy { intent.getStringExtra(PARAM_GUIDE_ANIMATION_NAME) }
    private val mGuideWebUrl by lazy { intent.getStringExtra(PARAM_GUIDE_WEB_URL) }
    private val mGuideDescription by lazy { intent.getStringExtra(PARAM_GUIDE_DESCRIPTION) }
    private val mGuideConfirmText by lazy { intent.getStringExtra(PARAM_GUIDE_CONFIRM_TEXT) }
    /**
     * When true the serial number is the advertised device name; otherwise it is the translated
     * MAC address.
     */
    private val mUsingNameAsSN by lazy { intent.getBooleanExtra(PARAM_USING_NAME_AS_SN, false) }
    private val mShowHelp by lazy { intent.getBooleanExtra(PARAM_SHOW_HELP, false) }
    private val mShowSN by lazy { intent.getBooleanExtra(PARAM_SHOW_SN, false) }
    /**
     * Stays null until getProduct has loaded it once, so buildBindDevice and bind do nothing
     * before the first successful check.
     */
    internal var mProduct: Product? = null
    /**
     * Only addScanResult appends to this list, and scan clears it, so the positions sent to
     * notifyItemInserted match indices here.
     */
    internal val mDeviceList = ArrayList<BluetoothDevice>()
    /**
     * Comes from BleHelper and is closed in onDestroy, so it must not be used after the activity
     * is gone.
     */
    private val mConnection: BluetoothLowEnergyConnection by lazy { BleHelper.mConnection }

    companion object {
        const val PARAM_PRODUCT_ID = "productId"
        const val PARAM_BLUETOOTH_NAME_PATTERN = "bluetoothNamePattern"
        const val PARAM_GUIDE_IMAGE_URL = "guideImageUrl"
        const val PARAM_GUIDE_ANIMATION_NAME = "guideAnimationUrl"
        const val PARAM_GUIDE_WEB_URL = "guideWebUrl"
        const val PARAM_GUIDE_DESCRIPTION = "guideDescription"
        const val PARAM_GUIDE_CONFIRM_TEXT = "guideConfirmText"
        const val PARAM_USING_NAME_AS_SN = "usingNameAsSN"
        const val PARAM_SHOW_HELP = "showHelp"
        const val PARAM_SHOW_SN = "showSN"
        const val RESULT_KEY_EQUIP = "equip"

        /**
         * Scan timeout in milliseconds (10 s); onOvertime fires once it runs out.
         */
        private const val SCAN_OVERTIME = 10000L

        /**
         * Every argument is stored under its PARAM key, and the activity reads these extras back
         * lazily; the Boolean flags read as false when absent.
         */
        fun buildIntent(
            context: Context,
            productId: Int,
            bluetoothNamePattern: String,
            guideImageUrl: String? = null,
            guideAnimationName: String? = null,
            guideWebUrl: String? = null,
            guideDescription: String? = null,
            guideConfirmText: String? = null,
            usingNameAsSN: Boolean? = false,
            showHelp: Boolean? = false,
            showSN: Boolean? = false,
            is3irobotics: Boolean = false
        ): Intent {
            val intent = Intent(context, BluetoothBindActivity::class.java)
            intent.putExtra(PARAM_PRODUCT_ID, productId)
            intent.putExtra(PARAM_BLUETOOTH_NAME_PATTERN, bluetoothNamePattern)
            intent.putExtra(PARAM_GUIDE_IMAGE_URL, guideImageUrl)
            intent.putExtra(PARAM_GUIDE_ANIMATION_NAME, guideAnimationName)
            intent.putExtra(PARAM_GUIDE_WEB_URL, guideWebUrl)
            intent.putExtra(PARAM_GUIDE_DESCRIPTION, guideDescription)
            intent.putExtra(PARAM_GUIDE_CONFIRM_TEXT, guideConfirmText)
            intent.putExtra(PARAM_USING_NAME_AS_SN, usingNameAsSN)
            intent.putExtra(PARAM_SHOW_HELP, showHelp)
            intent.putExtra(PARAM_SHOW_SN, showSN)
            intent.putExtra("is3irobotics", is3irobotics)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kernel_activity_bluetooth_bind)
        // Registered before the first page is shown so bind and process events are received;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this)
        // 初始化
        init()
        // 更新引导页面
        updateGuide()
    }

    override fun onDestroy() {
        super.onDestroy()
        mConnection.close()
        EventBus.getDefault().unregister(this)
    }

    private fun init() {}

    private fun updateGuide() {
        // Setting arguments on a fragment whose state is already saved throws, so the arguments
        // are only refreshed when that is allowed; the page is switched either way.
        if (!mGuideFragment.isStateSaved) {
            val args = Bundle()
            args.putInt(PARAM_PRODUCT_ID, mProductId)
            args.putString(PARAM_GUIDE_IMAGE_URL, mGuideImageUrl)
            args.putString(PARAM_GUIDE_ANIMATION_NAME, mGuideAnimationName)
            args.putString(PARAM_GUIDE_WEB_URL, mGuideWebUrl)
            args.putString(PARAM_GUIDE_DESCRIPTION, mGuideDescription)
            args.putString(PARAM_GUIDE_CONFIRM_TEXT, mGuideConfirmText)
            args.putBoolean(PARAM_SHOW_HELP, mShowHelp)
            mGuideFragment.arguments = args
        }
        changeFragment(mGuideFragment)
    }

    private fun updateScan() {
        if (!mScanFragment.isStateSaved) {
            val args = Bundle()
            // The scan page gets only the SN display flag and the product id; the other pages get
            // the guide texts and media.
            args.putBoolean(PARAM_SHOW_SN, mShowSN)
            args.putInt(PARAM_PRODUCT_ID, mProductId)
            mScanFragment.arguments = args
        }
        changeFragment(mScanFragment)
    }

    private fun updateNotFound() {
        if (!mNotFoundFragment.isStateSaved) {
            val args = Bundle()
            args.putString(PARAM_GUIDE_IMAGE_URL, mGuideImageUrl)
            args.putString(PARAM_GUIDE_ANIMATION_NAME, mGuideAnimationName)
            args.putString(PARAM_GUIDE_WEB_URL, mGuideWebUrl)
            args.putString(PARAM_GUIDE_DESCRIPTION, mGuideDescription)
            args.putInt(PARAM_PRODUCT_ID, mProductId)
            mNotFoundFragment.arguments = args
        }
        changeFragment(mNotFoundFragment)
    }

    internal fun scan() {
        updateScan()

        // The scan only starts on a call made after the scan page reports that its initialization
        // has finished; an earlier call just shows the page.
        if (!mScanFragment.mIsInitializeFinish) {
            return
        }

        mScanFragment.updateScanning()
        // Clearing here restarts result indices at 0 for this scan.
        mDeviceList.clear()
        mScanFragment.notifyDataSetChanged()
        // The scan runs only after the product has loaded and Bluetooth permission and power are
        // available.
        check {
            val namePattern = Pattern.compile(mBluetoothNamePattern)
            mConnection.scan(null, null, null, SCAN_OVERTIME, object : BluetoothLowEnergyConnection.ScanCallback {

                override fun onScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
                    Log.d("Bluetooth", "Bluetooth device name = ${device.name}")
                    // Unnamed devices are skipped. For example, the pattern "abc" accepts a device
                    // named "xabc1".
                    if (device.name == null || !namePattern.matcher(device.name).find()) return
                    // A scan reports the same device many times, so repeats are dropped by
                    // address.
                    if (mDeviceList.firstOrNull { it.address == device.address } != null) return
                    // The first match switches the scan page to its result view before the row is
                    // inserted.
                    if (mDeviceList.isEmpty()) {
                        mScanFragment.updateScanResult()
                    }
                    addScanResult(device)
                }

                override fun onOvertime() {
                    // When time runs out with no match the not-found page is shown; otherwise the
                    // list stays and the scan is only marked as finished.
                    if (mDeviceList.isEmpty()) {
                        updateNotFound()
                    } else {
                        mScanFragment.updateScanFinish()
                    }
                }

            })
        }
    }

    internal fun stopScan() {
        if (mConnection.isScanning) mConnection.stopScan()
    }

    /**
     * Takes the index before adding, so it equals the new row's position: with 2 devices the new
     * one is inserted at 2. The method is synchronized so the size read and the append happen
     * together.
     */
    @Synchronized
    private fun addScanResult(device: BluetoothDevice) {
        val index = mDeviceList.size
        mDeviceList += device
        mScanFragment.notifyItemInserted(index)
    }

    internal fun buildBindDevice(device: BluetoothDevice): Equip? {
        // Returns null until the product has been loaded.
        val p = mProduct ?: return null
        val equip = Equip()
        // 翻译MAC地址
        val macAddress = EquipUtil.translateBluetoothAddress(device.address)
        // 设备属性
        equip.productId = p.id
        equip.name = p.name
        equip.alias = p.name
        equip.type = p.type
        equip.model = p.model
        equip.bluetoothMacAddr = macAddress
        equip.sn = if (mUsingNameAsSN) device.name else macAddress
        return equip
    }

    internal fun bind(device: BluetoothDevice) {
        val p = mProduct ?: return
        val equip = buildBindDevice(device) ?: return
        val wifiConfig = p.decryptedWifiConfig()
        // An ssid pattern in the decrypted Wi-Fi config selects the BLE-connect-then-Wi-Fi path;
        // without one the device is bound directly.
        if (wifiConfig?.ssidPattern != null) {
            // Starting from a dummy item lets stopScan and the connect run on the io thread, while
            // the loading mask appears on subscribe.
            Flowable.just(0)
                .doOnNext { stopScan() }
                .flatMap { BleHelper.connect(device) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { showLoadingMask(R.string.kernel_bind_processing) }
                .subscribe({
                    mScanFragment.updateScanFinish()
                    hideLoadingMask()
                    // Once connected, the flow continues as Wi-Fi configuration with fromBle set
                    // to true.
                    jumpToConfigAndBindWifiEquip(p, wifiConfig, true)
                }, {
                    mScanFragment.updateScanFinish()
                    hideLoadingMask()
                    // On a connect failure the dialog offers three choices: retry, which calls
                    // bind again; AP mode, which is the Wi-Fi flow with fromBle false; or a forced
                    // finish.
                    FlyDialog.build(this)
                        .setTitle(R.string.kernel_bind_ble_connect_fail)
                        .setMessage(R.string.kernel_bind_ble_connect_fail_desc, alertContentAlign = 1)
                        .addSelectedItem(R.string.kernel_bind_retry, R.color.blue_700B_303AB2) { bind(device) }
                        .addSelectedItem(R.string.kernel_bind_try_ap, R.color.blue_700B_303AB2) {
                            jumpToConfigAndBindWifiEquip(p, wifiConfig, false)
                        }
                        .addSelectedItem(R.string.kernel_bind_try_later, R.color.black_200_6C798F) { finish(true) }
                        .showRealCommonDialog()
                })
        } else {
            // The equip is cached before the request and removed from the cache only in the
            // success branch.
            BindEquipCache.addEquip(equip)
            EquipPresenter
                .get(p.id)
                .bindEquip(equip)
                .subscribeOn(Schedulers.io())
                .showLoadingMask(this, getString(R.string.kernel_bind_scan_binding))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // Only UnknownException gets a dialog; every error still reaches the subscribe
                    // error handler.
                    if (it is UnknownException) {
                        FlyDialog.build(this)
                            .setMessage(R.string.kernel_bind_fail)
                            .setPositiveButton(R.string.i_see)
                            .show()
                    }
                }
                .subscribe({
                    showSuccMask(R.string.kernel_bind_scan_bind_success)
                    // This posts EquipBindEvent, which onEquipBindEvent receives, so the activity
                    // closes after a successful bind.
                    setSuccessResult(it)
                    BindEquipCache.removeEquip(equip.id)
                }, { L.exception(it) })
        }
    }

    // 跳转到Wifi配置并绑定设备的流程
    private fun jumpToConfigAndBindWifiEquip(p: Product, wifiConfig: WifiConfig, isFromBle: Boolean) {
        // The Wi-Fi settings are passed through field by field. The first entry of mode becomes
        // the chosen mode, or an empty string when mode is null or empty.
        BindEntry.configAndBindWifiEquip(
            this,
            p.id,
            wifiConfig.ssidPattern,
            wifiConfig.ssidDesc,
            wifiConfig.host,
            wifiConfig.port,
            wifiConfig.wifiGuideImgAn,
            wifiConfig.wifiGuidePage,
            wifiConfig.helpImg,
            wifiConfig.helpBtnTxt,
            wifiConfig.helpClickUrl,
            showInitPageTimeSecond = wifiConfig.showInitStatusTime,
            useProductSign = wifiConfig.useProductSign,
            wifiConfigModes = wifiConfig.mode,
            wifiConfigMode = wifiConfig.mode?.getOrNull(0) ?: "",
            confirmButtonText = wifiConfig.confirmButtonText,
            fromBle = isFromBle
        )
    }

    /**
     * Empties the list and notifies the page before scan runs again.
     */
    internal fun rescan() {
        mDeviceList.clear()
        mScanFragment.notifyDataSetChanged()
        scan()
    }

    private fun getProduct(): Observable<Product> {
        // A cached product is emitted at once; otherwise it is fetched and stored by doOnNext, so
        // later calls skip the network. Results arrive on the main thread.
        return (mProduct?.let { Observable.just(it) } ?: ProductPresenter
            .getProductById(mProductId)
            .doOnNext { mProduct = it })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    private fun check(onSuccess: () -> Unit) {
        getProduct().subscribe({
            // The Bluetooth prompt is skipped when permission is granted and the adapter is
            // enabled.
            if (mConnection.isPermissionGranted && mConnection.isEnable) {
                onSuccess()
            } else BluetoothEntry.openBluetooth(this) {
                // A result of 0 continues with onSuccess; any other value goes back to the guide
                // page.
                if (it == 0) {
                    onSuccess()
                } else updateGuide()
            }
        }, {
            L.exception(it)
            // If the product fails to load, the not-found page is shown instead of scanning.
            updateNotFound()
        })
    }

    private fun setSuccessResult(equip: Equip) {
        val intent = Intent()
        intent.putExtra(RESULT_KEY_EQUIP, equip)
        // The bound equip is returned to the caller under RESULT_KEY_EQUIP with RESULT_OK.
        setResult(Activity.RESULT_OK, intent)
        EventBus.getDefault().post(EquipBindEvent(true, equip))
    }

    @Subscribe
    fun onEquipBindEvent(event: EquipBindEvent) {
        // Any EquipBindEvent forces a finish, whatever its success flag and wherever it was
        // posted.
        finish(true)
    }

    @Subscribe
    fun onEnterProcess(event: EnterProcessEvent) {
        // EnterProcessEvent returns the flow to the guide page.
        updateGuide()
    }

    override fun finish() {
        // The platform finish and back press both come here as non-forced, so they step back a
        // page instead of always closing.
        finish(false)
    }

    private fun finish(isForce: Boolean) {
        // Only a forced call, the guide page or an unknown page closes the activity. The scan page
        // stops scanning and shows the guide, and the not-found page shows the guide.
        when {
            isForce -> super.finish()
            mCurrentFragment == mGuideFragment -> super.finish()
            mCurrentFragment == mScanFragment -> {
                stopScan()
                updateGuide()
            }
            mCurrentFragment == mNotFoundFragment -> updateGuide()
            else -> super.finish()
        }
    }

    private fun changeFragment(fragment: Fragment) {
        // Choosing the current page again is a no-op, which also avoids an empty transaction.
        if (fragment == mCurrentFragment) return
        val transaction = supportFragmentManager.beginTransaction()
        mCurrentFragment?.let {
            transaction.hide(it)
        }
        // Each page is added to the container once and then only hidden and shown, so page
        // instances and their state survive switches.
        if (!supportFragmentManager.fragments.contains(fragment)) {
            transaction.add(mContentFL.id, fragment)
        }
        transaction.show(fragment)
        transaction.disallowAddToBackStack()
        // Allowing state loss lets the switch happen even after state is saved, such as from async
        // callbacks; mCurrentFragment is updated regardless.
        transaction.commitAllowingStateLoss()
        mCurrentFragment = fragment
    }

    fun showGuideHelp() {
        getProduct().subscribe({
            // The help page address is built from the product sign: a sign "x" gives host +
            // "/html/x/config_help.htm".
            Entry.go(API.HELPER.getH5Host() + "/html/" + it.productSign + "/config_help.htm")
        }, { L.exception(it) })
    }

}

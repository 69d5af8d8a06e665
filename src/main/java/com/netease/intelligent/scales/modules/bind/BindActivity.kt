/*
 * Binds a scale to the user's account, starting from a device QR code that is either passed in or
 * scanned on open. The code is parsed into a raw device id (mMacAddressId) and a derived Bluetooth
 * address (mMacAddress). Once the user ticks the confirm view and taps bind, Bluetooth is checked
 * and a BLE scan looks for that address. When the scale is found, the server verifies the id and
 * the device is then either rejected with a dialog or bound. A successful bind returns the Equip
 * as the activity result and posts an EquipBindEvent.
 */
package com.netease.intelligent.scales.modules.bind

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.app.modules.bind.MacAddressUtil
import com.netease.intelligent.base.bluetooth.BluetoothEntry
import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.DeviceQRCodeParser
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.Notify
import com.netease.intelligent.components.qrcode.QRCodeApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.bind.model.EquipBindEvent
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.scales.R
import com.netease.intelligent.scales.util.ScalesManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class BindActivity : BaseActivity() {

    /**
     * Scan timeout in milliseconds (10 * 1000 = 10,000 ms); after this the scan callback's
     * onOvertime runs.
     */
    private val CONNECT_OVERTIME = 10*1000L

    private val mBindBtn by bindView<Button>(R.id.btn_bind)
    private val mImageIV by bindView<ImageView>(R.id.iv_scales)
    private val lightupView by bindView<View>(R.id.scales_lighted_up_screen)
    private val radioBtn by bindView<ImageView>(R.id.scales_radio_btn)

    /**
     * Read from the intent once, on first use; it is 0 when the extra is missing.
     */
    private val mProductId: Int by lazy { intent.getIntExtra("productId", 0) }
    /**
     * Raw id from the QR code. It is sent to the server in verifyEquip and stored as the Equip's
     * bluetoothMacAddr.
     */
    private var mMacAddressId: String? = null
    /**
     * Address converted from mMacAddressId. connectEquip scans only for this value and does
     * nothing while it is null.
     */
    private var mMacAddress : String? = null

    private val mScalesTagParser = DeviceQRCodeParser()
    private var mNotify : Notify? = null
    private var mNetDisposable: Disposable? = null

    private val mBleConnection: BluetoothLowEnergyConnection by lazy { BluetoothLowEnergyConnection(this) }

    companion object {
        /**
         * @param productId 产品id
         */
        fun buildIntent(context: Context, productId: Int, qrcode:String? = null): Intent {
            val intent = Intent(context, BindActivity::class.java)
            intent.putExtra("productId", productId)
            intent.putExtra("qrcode", qrcode)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind)

        val qrcode = intent.getStringExtra("qrcode")
        // A failed or cancelled scan closes the activity. A successful scan runs init before
        // handleScanResult, as the passed-in case does.
        if(qrcode.isNullOrEmpty()){
            Hub.api(QRCodeApi::class).scan(this) {
                if(it.code== QRCodeApi.ScanQRCodeEvent.RESULT_SUCCESS){
                    init()
                    handleScanResult(it.result!!)
                }else{
                    finish()
                }
            }
        }else{
            init()
            handleScanResult(qrcode)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the BLE connection and stops the network listener started in listenState.
        mBleConnection.close()
        mNetDisposable?.dispose()
    }

    private fun init() {
        //具体哪一个具体产品的Id
        ProductPresenter.getProductById(mProductId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    title = getString(R.string.bind_equip, it.name)
                }, {L.exception(it)})

        // These extras are read before handleScanResult runs. That way a matching QR code
        // overwrites them, and not the other way round. buildIntent does not set them.
        mMacAddressId = intent.getStringExtra("id")
        mMacAddress = intent.getStringExtra("macAddress")

        val drawable = resources.getDrawable(R.drawable.animation_foot_above) as AnimationDrawable
        //把drawable 设置为imageView的图片
        mImageIV.setImageDrawable(drawable)
        //开始动画
        drawable.start()

        // Toggles the confirm marker, and the bind button is enabled only while it is selected.
        lightupView.setOnClickListener {
            radioBtn.isSelected = !radioBtn.isSelected
            mBindBtn.isEnabled = radioBtn.isSelected
        }
        // 点击绑定，连接设备
        mBindBtn.setOnClickListener {
             checkEnable()
        }
        listenState()
    }

    //监听网络是否连接
    private fun listenState() {
        // Shows a warning whenever the network drops and hides it when the network returns. The
        // Notify is built once and reused.
        mNetDisposable = StateListenerService.listenNetwork().observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (! it.isConnected) {
                        if (mNotify == null) {
                            mNotify = Notify.Builder(this).setType(Notify.Type.Warning).setMessage(R.string.scales_no_net).build()
                        }
                        mNotify?.show()
                    } else {
                        mNotify?.dismiss()
                    }
                }, { it.printStackTrace() })
    }

    //扫码后跳到这里
    private fun handleScanResult(result: String) {
        // An unrecognised code ends the activity with a toast. If a matching code parses to a null
        // id, the values from the intent extras are kept.
        if(mScalesTagParser.isMatch(result)){
            mScalesTagParser.parse(result)
            mMacAddressId = mScalesTagParser.info
            if(mMacAddressId!=null){
                mMacAddress = MacAddressUtil.id2MacAddress(mMacAddressId!!)
            }
        }else{
            UIUtils.showToast(this, "无法识别二维码")
            finish()
        }
    }

    //检查蓝牙的状态
    private fun checkEnable() {
        // Connects directly only when permission is granted and Bluetooth is on. Otherwise it asks
        // to open Bluetooth and connects only if the callback reports 0.
        if (mBleConnection.isPermissionGranted() && mBleConnection.isEnable()) {
            connectEquip()
        } else {
            BluetoothEntry.openBluetooth(this) {
                if (it == 0) {
                    connectEquip()
                }
            }
        }
    }

    // 扫描并连接设备
    private fun connectEquip() {
        // The isScanning guard stops repeated taps from starting a second scan and a second
        // loading mask.
        if (mMacAddress == null || mBleConnection.isScanning()) {
            return
        }
        L.debug("connect equip")
        showLoadingMask(R.string.scales_bind_doing)
        // Filters the scan by address alone, with the other filters null, for up to
        // CONNECT_OVERTIME.
        mBleConnection.scan(null, mMacAddress, null, CONNECT_OVERTIME, object : BluetoothLowEnergyConnection.ScanCallback {
            override fun onScan(device: BluetoothDevice, rssi: Int, scanRecord: ByteArray) {
                // Stops at the first matching device. The loading mask stays up through
                // verification and binding.
                mBleConnection.stopScan()
                verifyEquip()
            }

            // The timeout only reports failure, so the user can tap bind again to retry.
            override fun onOvertime() {
                hideLoadingMask()
                FlyDialog.build(this@BindActivity)
                        .setMessage(R.string.scales_bind_sure)
                        .setTitle(R.string.scales_bind_fail)
                        .setPositiveButton(R.string.scales_bind_i_know)
                        .show()
            }
        })
    }

    //连接设备后，连接服务器
    private fun verifyEquip() {
        // The server answer has three outcomes: already bound by this user, bound by someone else
        // (isAllow false, owner shown by nickname), or free or authorised, which goes on to
        // bindEquip.
        EquipPresenter.get(mProductId).verify(mMacAddressId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // Shows the alert before the error reaches the subscribe handler, which logs
                    // it.
                    showAlertMask("验证失败，请检查网络后重试")
                }
                .subscribe({
                    if(it.isMine){//已经绑定
                        hideLoadingMask()
                        FlyDialog.build(this)
                                .setMessage(R.string.bind_by_myself_message)
                                .setPositiveButton(R.string.i_see, null)
                                .doOnDimiss {
                                    finish()
                                }.show()
                    }else if(!it.isAllow){//未授权
                        hideLoadingMask()
                        FlyDialog.build(this)
                                .setTitle(title = "该设备已被绑定")
                                .setMessage(message = "需${it.nickname}解绑后，你才可以绑定哦")
                                .setPositiveButton(text = "知道了")
                                .doOnDimiss { finish() }
                                .show()
                    }else{//未绑定或者已授权
                        bindEquip()
                    }


                }, {L.exception(it)})
    }

    //连接服务器后，获取到设备之后，进行绑定
    internal fun bindEquip() {
        // 先断开蓝牙连接
        mBleConnection.close()

        // Loads the current focus equipment on the io thread. Its result is used only as the
        // trigger below.
        val observable= ScalesManager.getFocusEquip()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // isEmpty emits one boolean. Both true and false lead on to the product lookup, so the
        // bind runs whether or not a focus device exists.
        observable.isEmpty.toObservable()
                .observeOn(Schedulers.io())
                .flatMap {
                    ProductPresenter.getProductById(mProductId)
                }
                .map {
                    // Builds the new Equip from the product. For example, a product named "Scale"
                    // gives name and alias both "Scale". The address field receives the raw QR id.
                    val equip = Equip()
                    equip.name = it.name
                    equip.alias = it.name
                    equip.productId = it.id
                    equip.type = it.type
                    equip.bluetoothMacAddr = mMacAddressId
                    equip.model = it.model
                    return@map equip
                }
                .flatMap {
                    EquipPresenter.get(mProductId).bindEquip(it)
                }
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // On failure, clears the loading mask and offers a retry message; the error is
                    // then logged.
                    hideLoadingMask()
                    showAlertMask("绑定失败，请检查网络后重试")
                }
                .subscribe({
                    L.debug("focusss","bind success")
                    bindSuccess(it)
                }, {L.exception(it)})
    }

    //绑定成功的回调
    private fun bindSuccess(equip: Equip) {
        // A caller that started this activity for a result receives the bound Equip under "equip".
        // Other screens are told through the event bus before the activity closes.
        hideLoadingMask()
        showSuccMask("绑定成功")
        val intent = Intent()
        intent.putExtra("equip", equip)
        setResult(Activity.RESULT_OK, intent)

        EventBus.getDefault().post(EquipBindEvent(true, equip))

        finish()
    }
}

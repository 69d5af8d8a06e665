/*
 * Runs Wi-Fi provisioning and optional account binding for one product inside an activity that
 * swaps guide, configure, process and connect-fail fragments through changeFragment. onCreate
 * loads the product by the intent's productId; isTuya, isMidea and isAli stay false until mProduct
 * is set, so the vendor choice and most lazy pages depend on that load finishing first. After
 * setWifiConfig stores the credentials, configAndBind picks a path from product.vender: request
 * location permission and GPS, send the credentials, poll checkEquipStatus until the server
 * reports the device online, then bind it through EquipPresenter or build a local Equip. Every
 * failure goes to handleError, which maps the exception type to a fail page or dialog. Success
 * goes through handleSuccess to setSuccessResult, and finish() steps back one page while only
 * destroyPage() really closes.
 */
package com.netease.intelligent.kernel.bind.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import code.solution.widget.dialog.FlyDialog
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder
import com.aliyun.iot.aep.sdk.login.ILoginCallback
import com.aliyun.iot.aep.sdk.login.LoginBusiness
import com.branoro.iot.sdk.MideaProgressCallback
import com.branoro.iot.sdk.config.DeviceConfigStep
import com.branoro.iot.sdk.entity.MideaDevice
import com.branoro.iot.sdk.entity.MideaErrorMessage
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.ServerException
import com.netease.intelligent.base.util.GpsUtil
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.PermissionsDialogs
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.WifiHelper
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.components.host.HostApi
import com.netease.intelligent.components.hybrid.HybridApi
import com.netease.intelligent.hub.Entry
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.auth.Auth
import com.netease.intelligent.kernel.bind.BindEntry
import com.netease.intelligent.kernel.bind.model.EquipBindEvent
import com.netease.intelligent.kernel.bind.model.EquipBindForceFinishEvent
import com.netease.intelligent.kernel.bind.model.EquipConfigEvent
import com.netease.intelligent.kernel.bind.util.AutoConnectSoftApFailException
import com.netease.intelligent.kernel.bind.util.BindEquipCache
import com.netease.intelligent.kernel.bind.util.BleConnectException
import com.netease.intelligent.kernel.bind.util.BleSetupClient
import com.netease.intelligent.kernel.bind.util.EquipNotOnlineExption
import com.netease.intelligent.kernel.bind.util.GetSnEmptyException
import com.netease.intelligent.kernel.bind.util.GetSnTimeoutException
import com.netease.intelligent.kernel.bind.util.PhoneNetworkErrorException
import com.netease.intelligent.kernel.bind.util.ProductInvalidException
import com.netease.intelligent.kernel.bind.util.SetupApHelper
import com.netease.intelligent.kernel.bind.util.SetupNetworkFailException
import com.netease.intelligent.kernel.bind.util.SetupNetworkTimeoutException
import com.netease.intelligent.kernel.bind.util.SignNoMatchException
import com.netease.intelligent.kernel.bind.util.SoftApNotFoundException
import com.netease.intelligent.kernel.bind.util.TuyaManagerProxy
import com.netease.intelligent.kernel.network.API
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.HomeWifi
import com.netease.intelligent.kernel.store.equip.EquipManager
import com.netease.intelligent.kernel.store.homewifi.HomeWifiManager
import com.netease.intelligent.kernel.vender.midea.MideaManager
import com.netease.intelligent.util.ciphers.Aes
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.builder.ActivatorBuilder
import com.tuya.smart.sdk.api.ITuyaActivator
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener
import com.tuya.smart.sdk.bean.DeviceBean
import com.tuya.smart.sdk.enums.ActivatorModelEnum
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.reactivestreams.Publisher
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Wifi设备绑定页
 */
class WifiBindActivity : BaseActivity() {


    /**
     * Container that changeFragment adds every page fragment into.
     */
    private val mContentFL by bindView<FrameLayout>(R.id.fl_content)
    /**
     * Mode switch that handleMenu shows only while an isTuya product is on the guide page;
     * onCreateOptionsMenu sets its label and click target.
     */
    private val mChangeMode by bindView<TextView>(R.id.change_mode)

    //是否需要绑定到用户账号
    internal val mIsBind by lazy { intent.getBooleanExtra(PARAM_IS_BIND, true) }
    //设备的productId
    internal val mProductId by lazy { intent.getIntExtra(PARAM_PRODUCT_ID, 0) }
    //SSID的正则表达式，用来配网时，匹配对应的SSID
    private val mSsidRex by lazy { intent.getStringExtra(PARAM_SSID_REX) }
    //设备AP模式SSID描述
    internal val mSsidDesc by lazy { intent.getStringExtra(PARAM_SSID_DESC) }
    //终端通信ip
    internal val mIp by lazy { intent.getStringExtra(PARAM_IP) }
    //终端通信port
    internal val mPort by lazy { intent.getIntExtra(PARAM_PORT, 0) }
    //配网引导图片地址
    private val mGuideImageUrl by lazy { intent.getStringExtra(PARAM_GUIDE_IMAGE_URL) }
    //Wifi配网引导图片地址
    private val mWifiGuideImageUrl by lazy { intent.getStringExtra(PARAM_WIFI_GUIDE_IMAGE_URL) }
    /**
     * Built from the H5 host and the product sign, not read from the intent, so its first read has
     * to come after mProduct is loaded; lazy keeps whatever that first read produced.
     */
    private val mWifiGuidePageUrl by lazy {
        // An isTuya product not in "ap" mode gets the "sc" page; every other case gets "ap", e.g.
        // vender 1 with mode "sc" gives .../config_sc.htm and vender 2 gives .../config_ap.htm.
        val mode = if (isTuya() && mWifiConfigMode != WIFI_CONFIG_MODE_AP) SMART_CONFIG else WIFI_CONFIG_MODE_AP
        "${API.HELPER.getH5Host()}/html/${mProduct?.productSign}/config_${mode}.htm"
    }
    //配网帮助图片图片地址
    private val mHelpImageUrl by lazy { intent.getStringExtra(PARAM_HELP_IMAGE_URL) }
    //配网帮助按钮文案
    private val mHelpButtonText by lazy { intent.getStringExtra(PARAM_HELP_BUTTON_TEXT) }
    //配网帮助按钮点击事件跳转地址
    private val mHelpButtonClickUrl by lazy { intent.getStringExtra(PARAM_HELP_BUTTON_CLICK_URL) }
    //引导页说明文案
    private val mGuideDescription by lazy { intent.getStringExtra(PARAM_GUIDE_DESCRIPTION) }
    //  显示"成功页面"时间(s）；0：不显示，直接返回结果；>0：显示成功页，时间后返回结果
    internal val mShowInitPageTimeSecond by lazy { intent.getLongExtra(PARAM_SHOW_INIT_PAGE_TIME, 0) }
    //  是否使用产品sign
    private val mUseProductSign by lazy { intent.getBooleanExtra(PARAM_USE_PRODUCT_SIGN, false) }
    //是否为3i机器人设备
    internal val mIs3irobotics by lazy { intent.getBooleanExtra(PARAM_IS_3IROBOTICS, false) }
    //是否只展示ascii字符的ap
    private val mOnlyAsciiAp by lazy { intent.getBooleanExtra(PARAM_ONLY_ASCII_AP, false) }
    //可用配网模式（涂鸦设备可能同时支持SC和SOFT_AP两种模式）
    private val mWifiConfigModes by lazy { intent.getStringArrayListExtra(PARAM_WIFI_CONFIG_MODES) }
    //配网模式（涂鸦设备有SC和SOFT_AP两种）：sc 或 ap
    internal val mWifiConfigMode by lazy { intent.getStringExtra(PARAM_WIFI_CONFIG_MODE) }
    //确定按钮文案
    internal val mConfirmButtonText by lazy { intent.getStringExtra(PARAM_CONFIRM_BUTTON_TEXT) }
    //是否跳过配网引导页
    private val mSkipGuide by lazy { intent.getBooleanExtra(PARAM_SKIP_GUIDE, false) }
    //是否从蓝牙配网跳转进来
    internal val mIsFromBle by lazy { intent.getBooleanExtra(PARAM_FROM_BLE, false) }
    /**
     * Device hotspot SSID that setupWifiMidea hands to MideaManager.config when the phone's
     * current SSID does not match mSsidRex.
     */
    internal var mScanedMideaSsid: String? = null
    /**
     * Home network chosen on the configure page, stored by setWifiConfig; while it is null every
     * configAndBind* path except devType 3 returns without doing anything.
     */
    internal var mWifiSsid: String? = null
    internal var mWifiBssid: String? = null
    /**
     * Sent to the device in plain form; handleWifiRemember stores only its Aes-encrypted form.
     */
    internal var mWifiPassword: String? = null
    internal var mSoftApSsid: String? = null
    /**
     * Network id of the device hotspot; when set, the GetSnTimeoutException branch and
     * switchUsefulNetwork disable and remove that network, and switchUsefulNetwork then resets it
     * to null.
     */
    internal var mSoftApNetId: Int? = null
    private var mWifiFrequency: Int? = null
    /**
     * Security string of the home network, passed to mWifiHelper.connect, MideaManager.config and
     * the saved HomeWifi.
     */
    internal var mWifiCapabilities: String? = null
    /**
     * Passed to ActivatorBuilder.setToken; showProcessFragment(true) clears it so a visit from the
     * configure page starts without the previous token.
     */
    internal var mTuyaBindToken: String? = null
    /**
     * handleWifiRemember saves the home network only while this is true.
     */
    private var mWifiRemember: Boolean = false
    /**
     * At most one activator is kept: setupWifiTuya stops and destroys the previous one before
     * creating another, and destroyPage and onDestroy release it too.
     */
    private var mTuyaActivator: ITuyaActivator? = null
    /**
     * Pending continuation parked by openGps; onResume runs it once GPS reports open and then
     * clears it, so the flow carries on when the user comes back from the GPS settings.
     */
    internal var openGpsObserver: (() -> Unit)? = null

    /**
     * Unregistered in onDestroy only when non-null.
     */
    private var mWifiScanReceiver: BroadcastReceiver? = null

    private val mGetSnTimeoutSet = HashSet<String>()
    private var mMenu: Menu? = null
    /**
     * Null until getProduct emits; bindEquip, mBleClient and the lazy pages dereference it and
     * need it loaded.
     */
    internal var mProduct: Product? = null
    /**
     * Product request started in onCreate; disposed in onDestroy.
     */
    private var mGetProductDisposable: Disposable? = null
    /**
     * Timer from showInitializing; finish(false) disposes it when the user backs out of the
     * INITIALIZING step.
     */
    private var initializingDisposable: Disposable? = null
    /**
     * Client used by bindByAli to send its request.
     */
    private val ioTAPIClient: IoTAPIClient by lazy { IoTAPIClientFactory().client }
    /**
     * Device SN or vendor device id. setupWifiDirect, readSn, the Tuya onActiveSuccess and the
     * Midea onComplete write it; checkEquipStatus, bindEquip and showHelp read it. It stays empty
     * until one of the writers runs.
     */
    var mEquipSn: String = ""
    /**
     * The running bind chain; stopBind disposes it before each new configAndBind* attempt so two
     * chains never poll at once.
     */
    var mBindDisposable: Disposable? = null

    /**
     * Accessor that bindEquip uses; it returns null before the product loads.
     */
    fun getMProduct(): Product? {
        return mProduct
    }
    /**
     * Progress countdown from resumeMideaConfig. handleError, the vendor onError callbacks and
     * setSuccessResult all dispose it so the timer cannot end in a late timeout.
     */
    var mCountDownDisposable: Disposable? = null

    //引导页控制器
    private val mGuideFragment by lazy { WifiBindGuideFragment() }
    //配置页控制器
    private val mConfigureFragment by lazy {
        // Built once, so keyOnlyAsciiWifi is read from the intent a single time; the fragment
        // reads it as its argument.
        val fragment = WifiBindConfigureFragment()
        val arguments = Bundle()
        arguments.putBoolean("keyOnlyAsciiWifi", mOnlyAsciiAp)
        fragment.arguments = arguments
        fragment
    }
    //进度展示页控制器
    internal val mProcessFragmentWifi: BaseWifiBindProcessFragment by lazy {
        // Chosen at first use: devType 3 gets WifiDirectProcessFragment and any other type
        // WifiBindProcessFragment, so the product must already be loaded when this is first read.
        val fragment: BaseWifiBindProcessFragment = if (mProduct?.devType == 3) {
            WifiDirectProcessFragment()
        } else {
            WifiBindProcessFragment()
        };
        val arguments = Bundle()
        // keyMaxStatus is the last step shown: BINDING when the device is bound to the account,
        // NETWORK_SETTING when it is only provisioned.
        if (mIsBind) {
            arguments.putInt("keyMaxStatus", BaseWifiBindProcessFragment.Status.BINDING.value)
        } else {
            arguments.putInt("keyMaxStatus", BaseWifiBindProcessFragment.Status.NETWORK_SETTING.value)
        }
        // Same test as in mWifiGuidePageUrl: an isTuya product in any mode other than "ap".
        if (isTuya() && mWifiConfigMode != WIFI_CONFIG_MODE_AP) {
            // 非AP模式下从下发配置状态开始显示
            arguments.putInt("keyMinStatus", BaseWifiBindProcessFragment.Status.NETWORK_SETTING.value)
        }
        fragment.arguments = arguments
        fragment
    }
    //配网失败页控制器
    private val mConnectFailFragmentWifi by lazy {
        val fragment = WifiBindConnectFailFragment()
        val arguments = Bundle()
        // These arguments are captured when the page is first built; mProduct is serialized as it
        // was at that moment.
        arguments.putString("KEY_AP_NOT_FOUND_GUIDE_PAGE_URL", mWifiGuidePageUrl)
        arguments.putString("KEY_AP_NOT_FOUND_GUIDE_CONFIRM_BUTTON_TEXT", mConfirmButtonText)
        arguments.putSerializable("KEY_PRODUCT", mProduct)
        fragment.arguments = arguments
        fragment
    }
    //当前显示的页面
    private var mCurrentFragment: Fragment? = null

    //原生弹窗列表
    private val mDialogList = ArrayList<AlertDialog>()
    //Wifi管理类
    internal val mWifiHelper = WifiHelper()
    /**
     * Built from the intent's ip and port; readSn and setupNetworkByAes talk to the device through
     * it.
     */
    internal val mSetupApHelper: SetupApHelper by lazy { SetupApHelper(mIp, mPort) }
    // 蓝牙配网客户端：只在从蓝牙绑定页进入、产品带蓝牙配置时用到
    internal val mBleClient: BleSetupClient by lazy { BleSetupClient(mProduct!!.decryptedBleConfig()!!) }
    /**
     * Continuation for a granted permission request, possibly chained with openGps when GPS is
     * also off; it is cleared after both success and failure so it never runs twice.
     */
    private var mRequestPermissionSuccessHandler: (() -> Unit)? = null
    /**
     * Does not switch GPS on itself; it only parks the callback in openGpsObserver, and onResume
     * runs it later.
     */
    private val openGps: (successCallback: (() -> Unit)) -> Unit = { successCallback ->
        openGpsObserver = successCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kernel_activity_wifi_bind)
        // Registration receives the EquipBind, EquipConfig and force-finish events; destroyPage
        // and onDestroy unregister.
        EventBus.getDefault().register(this)
        // Both subscribe branches hide this mask.
        showLoadingMask()
        // The product loads on an io thread and the result runs on the main thread; title, page
        // choice and the isTuya checks below all need mProduct set.
        mGetProductDisposable = getProduct().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ product ->
                    hideLoadingMask()
                    mProduct = product
                    // The bar made its menu before the product arrived; made again, it sets up the Tuya mode switch.
                    invalidateOptionsMenu()
                    // isTuya with zero or one mode (a null list counts as zero) gets the generic
                    // bind title; with several modes the title follows mWifiConfigMode. Other
                    // vendors get bind or setup-network by mIsBind.
                    title = if (isTuya()) {
                        if ((mWifiConfigModes?.size ?: 0) <= 1) {
                            //只有一种配网模式
                            getString(R.string.kernel_bind_equip)
                        } else {
                            if (mWifiConfigMode== WIFI_CONFIG_MODE_AP) {
                                //首次进入时弹框提示
                                var showGuide = SharedPrefsManager.getInstance(this).getBooleanFiled("__WifiBind_Show_AP_of_SC_Guide")
                                // The stored flag is false on first use, so it is set before the
                                // dialog is shown and the AP guide dialog appears only once for
                                // this prefs store.
                                if (!showGuide) {
                                    SharedPrefsManager.getInstance(this).setBoolean("__WifiBind_Show_AP_of_SC_Guide", true)
                                    FlyDialog.build(this)
                                            .setTitle(R.string.kernel_bind_soft_ap_guide_title)
                                            .setMessage(R.string.kernel_bind_soft_ap_guide_content, null, 1)
                                            .setPositiveButton(R.string.i_see)
                                            .show()
                                }
                                getString(R.string.kernel_bind_title_soft_ap)
                            } else {
                                getString(R.string.kernel_bind_title_smart_config)
                            }
                        }
                    } else {
                        if (mIsBind) {
                            getString(R.string.kernel_bind_equip)
                        } else {
                            getString(R.string.kernel_bind_setup_network)
                        }
                    }
                    // No guide URL or skipGuide goes straight to the configure page; otherwise the
                    // guide opens with resetCheckedStatus false.
                    if (mWifiGuidePageUrl.isNullOrBlank() || mSkipGuide) {
                        showConfigureFragment()
                    } else {
                        //开启引导页
                        showGuideFragment(false)
                    }
                    // 确保涂鸦已登录并有家庭
                    if (isTuya()) {
                        // Called without a callback here; showProcessFragment calls it again with
                        // ShowProcessFragmentCallback before configuring.
                        TuyaManagerProxy.ensureLoginAndHome()
                    }
                }, {
                    L.debug(it)
                    // An unknown product gets the product-invalid dialog, a network failure its alert.
                    hideLoadingMask()
                    // An empty product result arrives here as ProductInvalidException.
                    handleError(it)
                })
        UIUtils.loadImage(mWifiGuideImageUrl, null);
        UIUtils.loadImage(mHelpImageUrl, null);
    }

    /**
     * mGuideFragment is a single instance, so each call replaces its arguments; resetCheckedStatus
     * defaults to true, and only onCreate and finish(false) pass false.
     */
    private fun showGuideFragment(resetCheckedStatus: Boolean = true) {
        val arguments = Bundle()
        arguments.putString("guideWebUrl", mWifiGuidePageUrl)
        arguments.putBoolean("resetCheckedStatus", resetCheckedStatus)
        mGuideFragment.setArguments(arguments)
        changeFragment(mGuideFragment)
    }

     fun showConfigureFragment() {
        changeFragment(mConfigureFragment)
    }

    /**
     * The fragments query this; it is true only while the configure page is the current page.
     */
    fun isConfigure(): Boolean {
        return mCurrentFragment is WifiBindConfigureFragment
    }

    /**
     * Used by the retry button of showSetupFailDialog so the user types the password again.
     */
    private fun clearConfigureWifiPassword() {
        mConfigureFragment.clearWifiPassword()
    }

    /**
     * Vender code 1; false while mProduct is null, as are isMidea (2) and isAli (3).
     */
    fun isTuya(): Boolean {
        return mProduct != null && mProduct!!.vender == 1
    }

    fun isMidea(): Boolean {
        return mProduct != null && mProduct!!.vender == 2
    }

    fun isAli(): Boolean {
        return mProduct != null && mProduct!!.vender == 3
    }

    /**
     * The system may call this before the product loads, in which case isTuya is false; onCreate
     * calls invalidateOptionsMenu after loading so this runs again.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.kernel_wifi_bind_menu, menu)
        mMenu = menu
        if (isTuya()) {
            // Unlike the title logic, a null mode list enables the switch here; only a list of
            // exactly one mode hides it.
            if (mWifiConfigModes == null || mWifiConfigModes!!.size != 1) {
                // The label offers the other mode: in "ap" it offers smart config, otherwise soft
                // AP.
                if (mWifiConfigMode == WIFI_CONFIG_MODE_AP) {
                    mChangeMode.text = resources.getString(R.string.kernel_bind_mode_smart_config)
                    mChangeMode.setOnClickListener {
                        changeToSmartConfig()
                    }
                } else {
                    mChangeMode.text = resources.getString(R.string.kernel_bind_mode_soft_ap)
                    mChangeMode.setOnClickListener {
                        changeToSoftAp()
                    }
                }
            }
        }
        handleMenu()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Called after every page change and menu build, so the switch is visible only on the guide
     * page of an isTuya product.
     */
    private fun handleMenu() {
        if (isTuya() && mCurrentFragment is WifiBindGuideFragment) {
            mChangeMode.visibility = View.VISIBLE
        } else {
            mChangeMode.visibility = View.GONE
        }
    }

    /**
     * Both menu items lead to the same mode changes as the mChangeMode label.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_smart_config -> {
                changeToSmartConfig()
            }
            R.id.menu_soft_ap -> {
                changeToSoftAp()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Launches the flow again through BindEntry with every current extra but mode "ap"; mIsBind
     * picks the bind-and-config or config-only entry. The guide is then reset on this page as
     * well.
     */
    internal fun changeToSoftAp() {
        if (mIsBind) {
            BindEntry.configAndBindWifiEquip(this, mProductId, mSsidRex, mSsidDesc,
                    mIp, mPort, mWifiGuideImageUrl, mWifiGuidePageUrl, mHelpImageUrl, mHelpButtonText,
                    mHelpButtonClickUrl, mGuideImageUrl, mGuideDescription, mShowInitPageTimeSecond,
                    mUseProductSign, mIs3irobotics, mOnlyAsciiAp, wifiConfigMode = WIFI_CONFIG_MODE_AP,
                    confirmButtonText = mConfirmButtonText)
        } else {
            BindEntry.configWifiEquip(this, mProductId, mSsidRex, mSsidDesc,
                    mIp, mPort, mWifiGuideImageUrl, mWifiGuidePageUrl, mHelpImageUrl, mHelpButtonText,
                    mHelpButtonClickUrl, mGuideImageUrl, mGuideDescription, mShowInitPageTimeSecond,
                    mUseProductSign, mIs3irobotics, mOnlyAsciiAp, WIFI_CONFIG_MODE_AP, mConfirmButtonText)
        }
        showGuideFragment()
    }

    /**
     * Forced finish goes straight to destroyPage and skips the step-back logic of finish(false).
     */
    internal fun changeToSmartConfig() {
        finish(true)
    }

    /**
     * isTuya waits behind a loading mask for ensureLoginAndHome's callback before configuring;
     * other vendors switch to the process page and start configAndBind(false) at once.
     */
    fun showProcessFragment(fromConfigure: Boolean = false) {
        if (isTuya()) {
            if (fromConfigure) {
                //从配置页进入时清空token
                mTuyaBindToken = null
            }
            showLoadingMask()
            TuyaManagerProxy.ensureLoginAndHome(ShowProcessFragmentCallback(this))
        } else {
            changeFragment(mProcessFragmentWifi)
            configAndBind()
        }
    }

    //显示连接失败界面
    private fun showConnectFailFragment(type: Int, needResumeMidea:Boolean = false) {
         // Types used here: 0 for a missing hotspot, empty SN or denied permission; 1 for a failed
         // automatic hotspot connect; 2 for an SN timeout or Midea code 111110; 3 for generic
         // setup failures from showSetupFailDialog.
         mConnectFailFragmentWifi.setType(type);
         mConnectFailFragmentWifi.needResumeMidea = needResumeMidea
         changeFragment(mConnectFailFragmentWifi);
    }

    /**
     * The fragments query this to check whether the fail page is showing.
     */
    fun isConnectFail(): Boolean {
        return mCurrentFragment is WifiBindConnectFailFragment;
    }

    /**
     * skipConfig is true only from the retry buttons of the network-error and bind-fail dialogs;
     * the vendor branches all check it against mProduct's vender.
     */
    internal fun configAndBind(skipConfig: Boolean = false) {
        if (isTuya()) {
            configAndBindTuya(skipConfig)
        } else if (isMidea()) {
            configAndBindMidea(skipConfig)
        } else if (isAli()) {
            configAndBindAli(skipConfig)
        } else {
            configAndBindDefault(skipConfig)
        }
    }

    @SuppressLint("MissingPermission", "CheckResult")
    private fun configAndBindDefault(skipConfig: Boolean) {
        // Returns quietly while no SSID is set; devType 3 goes on without one, since its SN comes
        // from the current connection.
        if (mWifiSsid == null&&mProduct?.devType != 3) {
            return
        }
        // Stops a running bind chain before this attempt starts.
        stopBind()
        // Direct devices have nothing to send: their SN comes from the SSID, then the bind runs
        // as after a skipped config.
        if (mProduct?.devType == 3) setupWifiDirect()
        // devType 3 always runs as if configuration were skipped, since setupWifiDirect has
        // already set mEquipSn.
        requestPermission(WifiBindActivityConfigAndBindDefault(this, skipConfig || mProduct?.devType == 3))
    }

    /**
     * 默认配网最后一步：等设备上线后绑定。With skipConfig the SN left by the last setup is reused.
     */
    internal fun bindDefault(): Flowable<out Equip> = checkEquipStatus(mEquipSn, CHECK_STATUS_TRY_TIMES)
                    .flatMap {
                        // The network is saved only after the device is online, so a failed setup
                        // stores nothing.
                        handleWifiRemember()
                        // Without binding, a local Equip with an empty id and the device's SN is
                        // the result and nothing is sent to the server.
                        if (mIsBind) {
                            bindEquip(it)
                        } else {
                            val equip = Equip()
                            equip.id = ""
                            equip.productId = mProductId
                            equip.sn = it
                            Flowable.just(equip)
                        }
                    }

    /**
     * 直连设备：由产品sign、当前SSID后四位和用户pid生成sn
     */
    fun setupWifiDirect(): Flowable<String> {
        // Concatenates sign, the last four SSID characters and the user pid: sign "S1", SSID
        // "Dev_A1B2", pid 9 gives "S1A1B29"; the SSID needs at least four characters.
        var currentSsid = mWifiHelper.connectionSsid
        mEquipSn = mProduct?.productSign + currentSsid?.substring(currentSsid.length - 4) + Auth.user.pid
        return Flowable.just(mEquipSn)
    }

    /**
     * 设备配网
     */
    fun setupWifiDefault(): Flowable<String> {
        // Precondition: setWifiConfig has run, otherwise the !! throws.
        val wifiSsid = mWifiSsid!!
        val wifiPassword = mWifiPassword
        // Order: status NETWORK_SETTING, join the device hotspot, read and store the SN, set the
        // status again unless mIs3irobotics, then send SSID and password AES-encrypted; it emits
        // what setupNetworkByAes emits.
        return Flowable.just(true)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    //下发配置中
                    mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.NETWORK_SETTING
                }
                .flatMap {
                    // 连接设备热点并获取SN
                    connectSoftApOfEquip().flatMap { readSn() }.doOnNext { sn -> mEquipSn = sn }
                }
                .doOnNext {
                    if (!mIs3irobotics) {
                        mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.NETWORK_SETTING
                    }
                }
                .flatMap { mSetupApHelper.setupNetworkByAes(wifiPassword, wifiSsid) }
    }

    /**
     * 默认配网：开始下发配置（SSID/密码由 SetupWifiNetworkFlow 发出）
     */
    internal fun setupWifi() {
        // Only logs the SSID.
        L.debug(TAG, "setup wifi -> $mWifiSsid")
    }

    /**
     * 读取设备SN：每次最多等 GET_SN_TIMEOUT_TIME 秒，共试 GET_SN_TRY_TIMES 次
     */
    internal fun readSn(): Flowable<String> = Flowable.fromCallable {
        // A null SN from the device becomes GetSnEmptyException, which is not retried; handleError
        // sends it to fail page 0.
        mSetupApHelper.getSn() ?: throw GetSnEmptyException("设备未返回SN")
    }.subscribeOn(Schedulers.io())
            .timeout(GET_SN_TIMEOUT_TIME, TimeUnit.SECONDS)
            .retry(GET_SN_TRY_TIMES - 1L) { it is TimeoutException || it is SocketTimeoutException }
            .onErrorResumeNext { e: Throwable ->
                Flowable.error(if (e is TimeoutException || e is SocketTimeoutException) GetSnTimeoutException("获取SN超时") else e)
            }
            .map {
                // With mUseProductSign, a device reporting another product's sign fails with
                // SignNoMatchException; otherwise its cpuId becomes the SN.
                if (mUseProductSign && it.productSign != mProduct?.productSign) throw SignNoMatchException("设备sign不匹配")
                it.cpuId
            }

    @SuppressLint("MissingPermission", "CheckResult")
    private fun configAndBindTuya(skipConfig: Boolean) {
        // Same guard as the default path: nothing happens without an SSID.
        if (mWifiSsid == null) {
            return
        }
        stopBind()
        // The Tuya flow runs only after location permission and GPS are granted.
        requestPermission(ConfigAndBindTuyaAction(this, skipConfig))
    }

    @SuppressLint("MissingPermission", "CheckResult")
    private fun configAndBindAli(skipConfig: Boolean) {
        if (mWifiSsid == null) {
            return
        }
        stopBind()
        // The Ali step runs once permission and GPS are in place.
        requestPermission(ConfigAndBindAliStep(this))
    }

    /**
     * An existing login calls onSuccess at once; otherwise an auth-code login with the user's pid
     * calls onSuccess or onFailed from its callback.
     */
    fun checkAliLogin(onSuccess: (() -> Unit), onFailed: (() -> Unit)) {
        if (LoginBusiness.isLogin()) {
            onSuccess()
        } else {
            LoginBusiness.authCodeLogin(Auth.getPid().toString(), object : ILoginCallback {
                override fun onLoginSuccess() {
                    onSuccess()
                }

                override fun onLoginFailed(code: Int, error: String?) {
                    onFailed()
                }
            })
        }
    }

    //通过阿里云接口将设备绑定到当前用户
    fun bindByAli(productKey: String, deviceName: String, token: String, onSuccess: (() -> Unit), onFailed: (() -> Unit)) {
        // HTTPS request to /awss/token/user/bind with productKey, deviceName and token under
        // iotAuth; BindByAliCallback turns the response into onSuccess or onFailed.
        val ioTRequest = IoTRequestBuilder().setScheme(Scheme.HTTPS).setPath("/awss/token/user/bind").setApiVersion("1.0.8").setParams(mapOf("productKey" to productKey, "deviceName" to deviceName, "token" to token)).setAuthType("iotAuth").build()
        ioTAPIClient.send(ioTRequest, BindByAliCallback(onFailed, onSuccess))
    }

    //发送配网信息
    fun setupWifiTuya(success: (() -> Unit)) {
        // Precondition: mWifiSsid set, otherwise the !! throws.
        val wifiSsid = mWifiSsid!!
        val wifiPassword = mWifiPassword
        L.debug(TAG, "send ssid/pwd")
        // Releases a previous activator so two never broadcast credentials at once.
        mTuyaActivator?.stop()
        mTuyaActivator?.onDestroy()
        // Mode "ap" uses TY_AP and anything else TY_EZ; the timeout is 90 and the token is
        // whatever mTuyaBindToken holds.
        mTuyaActivator = TuyaHomeSdk.getActivatorInstance()
                .newActivator(ActivatorBuilder()
                        .setContext(this)
                        .setSsid(wifiSsid)
                        .setPassword(wifiPassword)
                        .setActivatorModel(if (mWifiConfigMode == WIFI_CONFIG_MODE_AP) ActivatorModelEnum.TY_AP else ActivatorModelEnum.TY_EZ) // 设置配网方式：设备智能配网、设备热点配网
                        .setTimeOut(90)
                        .setToken(mTuyaBindToken)
                        .setListener(object : ITuyaSmartActivatorListener {
                            override fun onActiveSuccess(device: DeviceBean?) {
                                L.debug("mTuyaActivator onError-设备配网成功,且设备上线，设备id:${device?.devId}")
                                // An empty device id keeps the earlier mEquipSn, yet success is
                                // still invoked.
                                if (device != null && !device.devId.isNullOrBlank()) {
                                    mEquipSn = device.devId
                                } else {
                                    L.debug(TAG, "send ssid/pwd fail-sn is empty")
                                }
                                // The activator is released before the continuation runs.
                                mTuyaActivator?.stop()
                                mTuyaActivator?.onDestroy()
                                success.invoke();
                            }

                            override fun onStep(step: String?, data: Any?) {
                                L.debug("step:$step；o:${GsonUtil.getGson().toJson(data)}")
                            }

                            override fun onError(errorCode: String?, errorMsg: String?) {
                                L.debug("mTuyaActivator onError-code:$errorCode；error:$errorMsg")
                                // Progress is cleared, the countdown stopped, and code -1 makes
                                // showSetupFailDialog open fail page 3.
                                mProcessFragmentWifi.setProgress(null);
                                //结束配网，停止计时
                                mCountDownDisposable?.dispose()
                                showSetupFailDialog(-1)
                                mTuyaActivator?.stop()
                                mTuyaActivator?.onDestroy()
                            }
                        })
                )
        // Start happens after the listener is attached, so every callback reaches it.
        mTuyaActivator?.start()
    }

    /**
     * Flow after the device reports success: bound to ON_DESTROY, switch off the hotspot if still
     * on it, poll the server, save the Wi-Fi, then bind or build a local Equip.
     */
    fun bindTuya() {
        var bindFlowable: Flowable<Any> = Flowable.defer<Any> {
            Flowable.just(true)
        }
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
        val connectionWifiInfo = mWifiHelper.connectionWifiInfo
        // 仍连接在设备热点上时，先切回可用网络
        if (isSoftApOfEquip(mWifiHelper.getSsid(connectionWifiInfo))) {
            // Only when the current SSID matches mSsidRex; switchUsefulNetwork passes mEquipSn
            // through unchanged.
            bindFlowable = bindFlowable.flatMap<Any> { switchUsefulNetwork(mEquipSn) }
        }
        val flow = bindFlowable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    //下发配置中
                    mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.NETWORK_SETTING
                }
                .flatMap { checkEquipStatus(mEquipSn, CHECK_STATUS_TRY_TIMES) }
                .flatMap {
                    handleWifiRemember()
                    if (mIsBind) {
                        bindEquip(mEquipSn)
                    } else {
                        val equip = Equip()
                        equip.id = ""
                        equip.productId = mProductId
                        equip.sn = mEquipSn
                        Flowable.just(equip)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    // Errors are mapped to UI here; the subscribe error branch only logs.
                    handleError(it)
                }
        // Kept so stopBind can cancel this chain.
        mBindDisposable = flow.subscribe({
            handleSuccess(it)
        }, {
            L.debug(it)
        })
    }

    /**
     * Countdown over mShowInitPageTimeSecond + 120 seconds: with 0 it ticks 0..120 once per
     * second, tick 30 shows 25%, and tick 120 aborts the Midea flow and shows the setup fail page.
     */
    @SuppressLint("MissingPermission", "CheckResult")
    fun resumeMideaConfig() {
        mCountDownDisposable?.dispose()
        var waitTime = 0;
        //倒计时总时长（s）
        var totalTime = mShowInitPageTimeSecond.toInt() + 120;
        mProcessFragmentWifi.setProgress(waitTime * 100 / totalTime);
        // take(totalTime + waitTime + 1) lets the final tick equal totalTime so the timeout branch
        // runs.
        mCountDownDisposable = Flowable.interval(waitTime.toLong(), 1, TimeUnit.SECONDS)
                .take((totalTime + waitTime + 1).toLong())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (waitTime + it >= totalTime) {
                        L.debug(TAG, "CountDown Timeout")
                        mProcessFragmentWifi.setProgress(null);
                        //超过最大处理时间，结束配网
                        mCountDownDisposable?.dispose()
                        // Stops the vendor flow before the fail page is shown.
                        MideaManager.abort();
                        showSetupFailDialog(-1);
                    } else {
                        //倒计时，动态更新进度条
                        mProcessFragmentWifi.setProgress(((waitTime+it).toFloat() / totalTime * 100).toInt());
                    }
                }
        // The process page is shown before resuming, so progress updates land on a visible page.
        changeFragment(mProcessFragmentWifi);
        MideaManager.resumeConfig();
    }

    /**
     * Same SSID guard as the other vendor paths.
     */
    private fun configAndBindMidea(skipConfig: Boolean) {
        if (mWifiSsid == null) {
            return
        }
        stopBind()
        requestPermission(WifiBindActivityConfigAndBindMidea(this, skipConfig))
    }

    /**
     * Hotspot SSID: the current connection if it matches mSsidRex, otherwise mScanedMideaSsid.
     */
    fun setupWifiMidea(success: (() -> Unit)) {
        val wifiSsid = mWifiSsid!!
        val wifiPassword = mWifiPassword
        L.debug(TAG, "send ssid/pwd")
        val currentSsid = mWifiHelper.connectionSsid
        MideaManager.config(if (isSoftApOfEquip(currentSsid)) currentSsid else mScanedMideaSsid, wifiSsid, mWifiCapabilities, wifiPassword, object : MideaProgressCallback<MideaDevice, DeviceConfigStep>() {
            override fun onComplete(device: MideaDevice?) {
                L.debug(TAG, "MideaManager onComplete-设备配网成功,且设备上线，设备id:${device?.deviceID}")
                // An empty device id keeps the earlier mEquipSn, but the flow still goes on to
                // success.
                if (device != null && !device.deviceID.isNullOrBlank()) {
                    mEquipSn = device.deviceID
                } else {
                    L.debug(TAG, "MideaManager onComplete-sn is empty")
                }
                success.invoke();
            }

            override fun onProgressUpdate(step: DeviceConfigStep?) {
                L.debug(TAG, "MideaManager step:${GsonUtil.getGson().toJson(step)}")

            }

            override fun onError(error: MideaErrorMessage?) {
                L.debug(TAG, "MideaManager onError-code:${error?.errorCode}；error:${error?.errorMessage}")
                // Clears progress and stops the countdown before the error is routed.
                mProcessFragmentWifi.setProgress(null);
                //结束配网，停止计时
                mCountDownDisposable?.dispose()
                //这些错误码需要重新连接设备热点
                val reconnectErrorCodes: List<Int> = listOf(111107, 111108, 111110, 111109)
                // Listed codes need the device hotspot again: 111110 opens fail page 2 and the
                // other three open page 1 through handleError, both with needResumeMidea. Any
                // other or null code aborts and lands on fail page 3.
                when (error?.errorCode) {
                    in reconnectErrorCodes -> {
                        if (error?.errorCode == 111110) {
                            //跳转失败页，手动连接设备热点
                            showConnectFailFragment(2, true);
                        } else {
                            //手动连接美的设备AP进行配网
                            handleError(AutoConnectSoftApFailException("手动连接美的设备AP"), true)
                        }
                    }
                    else -> {
                        MideaManager.abort(); //停止美的配网流程
                        showSetupFailDialog(-1)
                    }
                }

            }
        })
    }

    /**
     * Same chain as bindTuya, using the device id from onComplete.
     */
    fun bindMidea() {
        L.debug(TAG, "bindMidea，SN：$mEquipSn")
        var bindFlowable: Flowable<Any> = Flowable.defer<Any> {
            Flowable.just(true)
        }
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
        val connectionWifiInfo = mWifiHelper.connectionWifiInfo
        // 仍连接在设备热点上时，先切回可用网络
        if (isSoftApOfEquip(mWifiHelper.getSsid(connectionWifiInfo))) {
            // Leaves the device hotspot first when still connected to it.
            bindFlowable = bindFlowable.flatMap<Any> { switchUsefulNetwork(mEquipSn) }
        }
        val flow = bindFlowable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    //下发配置中
                    mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.NETWORK_SETTING
                }
                .flatMap { checkEquipStatus(mEquipSn, CHECK_STATUS_TRY_TIMES) }
                .flatMap {
                    handleWifiRemember()
                    if (mIsBind) {
                        bindEquip(mEquipSn)
                    } else {
                        val equip = Equip()
                        equip.id = ""
                        equip.productId = mProductId
                        equip.sn = mEquipSn
                        Flowable.just(equip)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    handleError(it)
                }
        // Kept in mBindDisposable so stopBind can cancel it.
        mBindDisposable = flow.subscribe({
            handleSuccess(it)
        }, {
            L.debug(it)
        })

    }

    /**
     * An optional upstream gates the request, and each of its items fetches the product by
     * mProductId. doOnNext sets mProduct even before subscribers run, and an empty result becomes
     * ProductInvalidException.
     */
    fun getProduct(flowable: Flowable<*>? = null): Flowable<Product> {
        val flow1 = flowable ?: Flowable.just(true)
        val flow2 = flow1
            .flatMap {
                ProductPresenter.getProductById(mProductId).toFlowable(BackpressureStrategy.BUFFER)
            }.doOnNext {
                mProduct = it
            }
        val flow3 = flow2.switchIfEmpty(Publisher<Product> { subscriber ->
            subscriber.onError(ProductInvalidException("找不到对应产品号"))
        })
        return flow3
    }

    /**
     * With mShowInitPageTimeSecond 0 or less the result is returned at once; above 0 the
     * initializing step shows for that many seconds first.
     */
    fun handleSuccess(equip: Equip) {
        showSuccMask(if (mIsBind) R.string.kernel_bind_success else R.string.kernel_bind_setup_success)
        if (mShowInitPageTimeSecond <= 0) {
            setSuccessResult(equip)
        } else if (mShowInitPageTimeSecond > 0) {
            showInitializing(equip, mShowInitPageTimeSecond)
        }
    }

    /**
     * Stops the countdown first in every case. needResumeMidea reaches the fail page only for
     * AutoConnectSoftApFailException.
     */
    internal fun handleError(it: Throwable, needResumeMidea:Boolean=false) {
        mCountDownDisposable?.dispose()
        when (it) {
            is ProductInvalidException -> showProductIsEmptyDialog()
            is SoftApNotFoundException, is GetSnEmptyException -> {
                showConnectFailFragment(0, false)
            }
            is AutoConnectSoftApFailException ->{
                //手动联网AP配网
                showConnectFailFragment(1, needResumeMidea)
            }
            is GetSnTimeoutException -> {
                // Forgets the device hotspot so the phone does not stay on it.
                if (mSoftApNetId != null) {
                    mWifiHelper.disable(mSoftApNetId!!)
                    mWifiHelper.remove(mSoftApNetId!!)
                }
                showConnectFailFragment(2)
            }
            is SignNoMatchException -> showSignNoMatchDialog()
            is SetupNetworkFailException -> showSetupFailDialog(it.code)
            is EquipNotOnlineExption, is BleConnectException -> showSetupFailDialog(-1)
            is SetupNetworkTimeoutException -> showSetupNetworkTimeoutDialog()
            is PhoneNetworkErrorException, is UnknownHostException, is ConnectException, is SocketTimeoutException, is TimeoutException -> showNetworkErrorAlert()
            is ServerException -> {
            }
            else -> showBindFailDialog()
        }
    }


    /**
     * Switches the process page to INITIALIZING and titles it with the product name, keeping the
     * current title when the name is null; the timer then returns the result.
     */
    private fun showInitializing(equip: Equip, timeSecond: Long) {
        mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.INITIALIZING
        title = mProduct?.name ?: getTitle()
        initializingDisposable = Flowable.timer(timeSecond, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setSuccessResult(equip)
                }, {
                    L.debug(it)
                })
    }

    /**
     * Progress is forced to 100 and the equip goes back under RESULT_KEY_EQUIP with RESULT_OK.
     */
    private fun setSuccessResult(equip: Equip) {
        mCountDownDisposable?.dispose()

        mProcessFragmentWifi.setProgress(100);//设置进度100%
        L.debug(TAG, "all success")
        val intent = Intent()
        intent.putExtra(RESULT_KEY_EQUIP, equip)
        setResult(RESULT_OK, intent)
        // destroyPage() unregisters from EventBus before the event below is posted, so this instance
        // does not handle its own success event again.
        finish(true)
        if (mIsBind) {
            // Other registered instances receive this and close themselves with RESULT_OK through
            // onEquipBindEvent.
            EventBus.getDefault().post(EquipBindEvent(true, equip, true))
        } else {
            //最后一个参数：是否未配置引导页地址
            EventBus.getDefault().post(EquipConfigEvent(true, equip, true, mWifiGuidePageUrl.isNullOrBlank()))
        }
    }

    /**
     * Null SSID, BSSID or password become "", and a null encryption result stores "".
     */
    fun handleWifiRemember() {
        if (mWifiRemember) {
            val wifi = HomeWifi()
            wifi.ssid = mWifiSsid ?: ""
            wifi.bssid = mWifiBssid ?: ""
            wifi.pwd = Aes.aesEncrypt(mWifiPassword ?: "") ?: ""
            wifi.frequency = mWifiFrequency
            wifi.capabilities = mWifiCapabilities
            HomeWifiManager.addOrUpdate(wifi)
        }
    }

    /**
     * A successful bind reported by another instance closes this one too; a false bindSuccess is
     * ignored.
     */
    @Subscribe
    fun onEquipBindEvent(event: EquipBindEvent) {
        if (event.bindSuccess) {
            L.debug(TAG, "all success")
            setResult(RESULT_OK, Intent())
            finish(true)
        }
    }

    /**
     * Config-only counterpart of onEquipBindEvent.
     */
    @Subscribe
    fun onEquipConfigEvent(event: EquipConfigEvent) {
        if (event.configSuccess) {
            L.debug(TAG, "all success")
            setResult(RESULT_OK, Intent())
            finish(true)
        }
    }

    /**
     * Turns Wi-Fi on if needed, scans, keeps results whose SSID matches mSsidRex and, except for
     * isMidea, open networks only; no match gives SoftApNotFoundException. Each match flows on:
     * one already connected passes at once, others are joined without a password, and a failed
     * join throws.
     */
    @SuppressLint("CheckResult")
    fun connectSoftApOfEquip(autoConnect: Boolean = true): Flowable<out ScanResult> {
        L.debug(TAG, "connectSoftApOfEquip，mSsidRex：$mSsidRex")
        if (!mWifiHelper.wifiEnable) {
            mWifiHelper.setWifiEnable(true)
        }
        return Flowable.just(true).doOnNext {
            L.debug(TAG, "connectSoftApOfEquip")
        }.flatMap {
            return@flatMap mWifiHelper.scan()
        }.flatMap {
            return@flatMap Flowable.fromIterable(it)
        }.filter {
            L.debug(TAG, "SSID：${it.SSID}")
            return@filter isSoftApOfEquip(it.SSID)
        }.filter {
            return@filter isMidea() || mWifiHelper.getSecurity(it) == WifiHelper.Security.NONE//配网时连接配网热点需要无密码
        }.switchIfEmpty(Flowable.error(SoftApNotFoundException("获取不到SoftAp，设备未进入配网模式"))).flatMap {
            if (autoConnect) {
                if (mWifiHelper.isCurrentSsid(it.SSID)) {
                    return@flatMap Flowable.just(it)
                }
                return@flatMap mWifiHelper.connect(it.SSID, null, null).map { connected ->
                    if (!connected) {
                        throw SoftApNotFoundException("手动连接失败")
                    }
                    it
                }
            }
            return@flatMap Flowable.just(it)
        }
    }

    /**
     * Races a polling chain against a 65 s timer with ambArray, and whichever signals first wins.
     */
    private fun checkEquipStatus(equipSn: String, retryTimes: Int): Flowable<out String> {
        L.debug(TAG, "checkEquipStatus")
        val loop = Flowable.just(equipSn)
        val time = Flowable.timer(65L, TimeUnit.SECONDS, Schedulers.newThread())
        // Each try waits CHECK_STATUS_STEP_TIMES (5 s) and then asks the server; status 1 emits
        // the SN and anything else throws EquipNotOnlineExption.
        return Flowable.ambArray(loop.delay(CHECK_STATUS_STEP_TIMES, TimeUnit.SECONDS).flatMap {
            EquipManager.status(mProductId, equipSn).toFlowable(BackpressureStrategy.BUFFER)
        }.flatMap {
            return@flatMap if (it.result?.status == 1) {
                Flowable.just(equipSn)
            } else {
                throw EquipNotOnlineExption("wifi设备未激活")
            }
        }.subscribeOn(Schedulers.newThread()).retryWhen { errors ->
            var count = 0
            errors.flatMap { e ->
                if (++count < retryTimes) {
                    Flowable.timer(CHECK_STATUS_STEP_TIMES, TimeUnit.SECONDS, Schedulers.newThread())
                } else {
                    Flowable.error<Long>(e)
                }
            }
        }, time.flatMap<String> {
            // The timer makes SetupNetworkTimeoutException, which handleError turns into the
            // timeout dialog.
            throw SetupNetworkTimeoutException("设备上线超时")
        })

    }

    /**
     * Joins the home network with the stored credentials, then on a new thread disconnects, drops
     * the hotspot network, reconnects, waits WIFI_CONNECTED_DELAY_TIME (10 s) and emits sn;
     * mWifiSsid must be set.
     */
    fun switchUsefulNetwork(sn: String): Flowable<String> {
        L.debug(TAG, "switchUsefulNetwork")
        return Flowable.just(true)
                .flatMap {
                    mWifiHelper.connect(mWifiSsid!!, mWifiPassword, mWifiCapabilities)
                }.observeOn(Schedulers.newThread())
                .doOnNext {
                    //断网
                    mWifiHelper.disConnect()
                    if (mSoftApNetId != null) {
                        L.debug(TAG, "disconnect soft")
                        mWifiHelper.disable(mSoftApNetId!!)
                        mWifiHelper.remove(mSoftApNetId!!)
                        mSoftApNetId = null
                    }
                    mWifiHelper.reconnect()
                }
                .delay(WIFI_CONNECTED_DELAY_TIME, TimeUnit.SECONDS)
                .flatMap {
                    Flowable.just(sn)
                }
    }

    /**
     * Sets the BINDING status on the main thread, then builds the Equip from mProduct (which must
     * be loaded), caches it in BindEquipCache and asks the server to bind; EquipBindConsumer sees
     * each response.
     */
    fun bindEquip(sn: String): Flowable<out Equip> {
        return Flowable.just(sn).observeOn(AndroidSchedulers.mainThread()).doOnNext {
            mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.BINDING
        }.observeOn(Schedulers.newThread()).map {
            val equip = Equip()
            equip.vender = getMProduct()!!.vender
            equip.name = getMProduct()!!.name
            equip.type = getMProduct()!!.type
            equip.sn = it
            equip.productId = mProductId
            equip.alias = getMProduct()!!.name
            equip.model = getMProduct()!!.model
            return@map equip
        }.flatMap {
            BindEquipCache.addEquip(it)
            EquipPresenter.get(mProductId)
                    .bindEquip(it)
                    .toFlowable(BackpressureStrategy.BUFFER)
        }.doOnNext(EquipBindConsumer)
    }

    /**
     * Forced calls close at once. Otherwise the current page picks the step: guide closes;
     * configure returns to the guide or closes; process asks to confirm, or skips the timer and
     * shows home during INITIALIZING; fail type 3 or devType 3 goes to the guide, others to
     * configure.
     */
    private fun finish(isForce: Boolean) {
        if (isForce) {
            destroyPage()
        } else {
            if (mCurrentFragment == mGuideFragment) {
                destroyPage()
            } else if (mCurrentFragment == mConfigureFragment) {
                if (mWifiGuidePageUrl.isNullOrBlank() || mSkipGuide) {
                    //没有引导页时直接关闭页面
                    destroyPage()
                } else {
                    showGuideFragment(false)
                }
            } else if (mCurrentFragment == mProcessFragmentWifi) {
                if (mProcessFragmentWifi.curStatus == BaseWifiBindProcessFragment.Status.INITIALIZING) {
                    initializingDisposable?.dispose()
                    Hub.api(HostApi::class).showHome(this)
                } else {
                    showStopBindDialog()
                }
            } else if (mCurrentFragment == mConnectFailFragmentWifi) {
                if (mConnectFailFragmentWifi.failType == 3
                        || mProduct?.devType == 3) {
                    // Without a guide the flow cannot step back, so the page closes.
                    if (mSkipGuide) {
                        destroyPage()
                        return
                    }
                    backToGuide()
                } else {
                    showConfigureFragment();
                }
            } else {
                //未知情况，直接退出
                destroyPage()
            }
        }
    }

    /**
     * The only path that really closes: releases the activator and unregisters from EventBus
     * before super.finish().
     */
    private fun destroyPage() {
        mTuyaActivator?.stop()
        mTuyaActivator?.onDestroy()
        EventBus.getDefault().unregister(this)
        super.finish()
    }

    /**
     * Closing the dialog opens the host's home page.
     */
    private fun showProductIsEmptyDialog() {
        FlyDialog.build(this)
                .setTitle(R.string.kernel_bind_product_invalid_title)
                .setPositiveButton(R.string.kernel_bind_back)
                .doOnDimiss {
                    Hub.api(HostApi::class).showHome(this)
                }.show()
    }

    private fun showSignNoMatchDialog() {
        FlyDialog.build(this)
                .setTitle(R.string.kernel_bind_sign_no_match_title)
                .setPositiveButton(R.string.kernel_bind_back)
                .doOnDimiss {
                    Hub.api(HostApi::class).showHome(this)
                }.show()
    }

    /**
     * Only 104 and 105 get a dialog, with the not-found and password-error texts; any other code,
     * including -1, opens fail page 3. Retry returns to the configure page with the password
     * cleared, and the negative button opens help.
     */
    fun showSetupFailDialog(code: Int) {
        var title: String
        var content: String
        when (code) {
            104 -> {
                title = resources.getString(R.string.kernel_bind_setup_fail_not_found_title)
                content = resources.getString(R.string.kernel_bind_setup_fail_not_found_message)
            }
            105 -> {
                title = resources.getString(R.string.kernel_bind_setup_fail_password_error_title)
                content = resources.getString(R.string.kernel_bind_setup_fail_password_error_message)
            }
            else -> {
                showConnectFailFragment(3, false);
                return
            }
        }
        val commonError = false
        FlyDialog.build(this)
                .setTitle(0, title)
                .setMessage(0, content)
                .setPositiveButton(R.string.kernel_bind_retry, click = {
                    if (commonError) {
                        //跳回引导页
                        backToGuide()
                    } else {
                        //跳回配置页，清空密码
                        showConfigureFragment()
                        clearConfigureWifiPassword()
                    }
                })
                .setNegativeButton(0, null, 0, null, false) {
                    showHelp()
                }.show()
    }

    /**
     * Closes the page when there is no guide, otherwise shows a reset guide.
     */
    internal fun backToGuide() {
        if (mWifiGuidePageUrl.isNullOrBlank() || mSkipGuide) {
            finish(true)
        } else {
            showGuideFragment()
        }
    }

    /**
     * Retry after the device failed to come online returns to the guide.
     */
    private fun showSetupNetworkTimeoutDialog() {
        FlyDialog.build(this)
                .setTitle(R.string.kernel_bind_timeout_title)
                .setPositiveButton(R.string.kernel_bind_retry) {
                    backToGuide()
                }.show()
    }

    /**
     * The title depends on mIsBind; retry reruns configAndBind(true) and cancel returns to the
     * configure page.
     */
    private fun showNetworkErrorAlert() {
        FlyDialog.build(this)
                .setTitle(if (mIsBind) R.string.kernel_bind_fail_title else R.string.kernel_bind_reconnect_fail_title)
                .setMessage(R.string.kernel_bind_network_error_content)
                .setPositiveButton(R.string.kernel_bind_retry) {
                    configAndBind(true)
                }
                .setNegativeButton(R.string.cancel) {
                    showConfigureFragment()
                }.show()
    }

    /**
     * Retry reruns configAndBind(true). Cancel posts the force-finish event and stops local
     * discovery and device adding.
     */
    private fun showBindFailDialog() {
        FlyDialog.build(this)
                .setTitle(R.string.kernel_bind_fail_title)
                .setMessage(R.string.kernel_bind_fail_content)
                .setPositiveButton(R.string.kernel_bind_fail_ok, click = {
                    configAndBind(true)
                })
                .setNegativeButton(R.string.kernel_bind_fail_cancel) {
                    notifyFinish()
                    LocalDeviceMgr.getInstance().stopDiscovery()
                    AddDeviceBiz.getInstance().stopAddDevice()
                }.show()
    }

    /**
     * Every registered instance, this one included, closes through onEquipBindForceFinishEvent.
     */
    private fun notifyFinish() {
        EventBus.getDefault().post(EquipBindForceFinishEvent())
    }

    /**
     * Forced, so the step-back logic is skipped.
     */
    @Subscribe
    fun onEquipBindForceFinishEvent(event: EquipBindForceFinishEvent) {
        finish(true)
    }

    @SuppressLint("CheckResult")
    private fun showStopBindDialog() {
        // Kept in mDialogList so onDestroy can dismiss it; confirm closes every bind page through
        // notifyFinish.
        mDialogList.add(AlertDialog.Builder(this, com.netease.intelligent.kernel.R.style.DialogTheme)
                .setTitle(R.string.kernel_bind_exit_title)
                .setMessage(R.string.kernel_bind_exit_content)
                .setPositiveButton(R.string.kernel_bind_exit_confirm) { _, _ -> notifyFinish() }
                .setNegativeButton(R.string.cancel, null)
                .show())
    }

    /**
     * Safe to call with nothing running; it clears the reference after disposing.
     */
    private fun stopBind() {
        if (mBindDisposable != null) {
            mBindDisposable!!.dispose()
            mBindDisposable = null
        }
    }

    /**
     * Showing the current page does nothing. Otherwise the current page is hidden and the target
     * added once to mContentFL and shown; nothing goes on the back stack, so back presses reach
     * finish(), and commitAllowingStateLoss lets late async results switch pages.
     */
    fun changeFragment(fragment: Fragment) {
        if (fragment == mCurrentFragment) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        mCurrentFragment?.let { transaction.hide(it) }
        if (!supportFragmentManager.fragments.contains(fragment)) {
            transaction.add(mContentFL.id, fragment)
        }
        transaction.show(fragment)
        transaction.disallowAddToBackStack()
        transaction.commitAllowingStateLoss()
        mCurrentFragment = fragment
        handleMenu()
    }

    /**
     * Has to run before configAndBind, since the vendor paths read these fields.
     */
    fun setWifiConfig(ssid: String, bssid: String, password: String, frequency: Int?, capabilities: String?, remember: Boolean) {
        mWifiSsid = ssid
        mWifiBssid = bssid
        mWifiPassword = password
        mWifiFrequency = frequency
        mWifiCapabilities = capabilities
        mWifiRemember = remember
    }

    /**
     * 请求位置权限，必要时打开GPS
     */
    internal fun requestPermission(successCallback: (() -> Unit)) {
        // Permission is needed if either location permission is missing; from API 23 (M) GPS must
        // also be on.
        val needPermission: Boolean = WIFI_PERMISSIONS.any {
            !checkPermission(it)
        }
        val needOpenGPS: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !GpsUtil.isOpen(this)
        // Both present runs the callback now. A missing permission comes first, with GPS chained
        // into its success handler when also off; otherwise only GPS is awaited.
        if (!needPermission && !needOpenGPS) {
            successCallback()
        } else if (needPermission) {
            mRequestPermissionSuccessHandler = if (needOpenGPS) {
                {
                    openGps(successCallback)
                }
            } else {
                successCallback
            }
            // Shows the tip first; the system answer arrives in requestPermissionSuccessBack or
            // requestPermissionFailBack.
            PermissionsDialogs.showLocWifiTips(this) {
                requestPermissionIfNotExist(WIFI_PERMISSIONS, null)
            }
        } else if (needOpenGPS) {
            openGps(successCallback)
        }
    }

    /**
     * Resumes a flow parked by openGps once GPS reports open; if still off, the observer stays for
     * the next resume.
     */
    override fun onResume() {
        super.onResume()
        if (openGpsObserver != null) {
            if (GpsUtil.isOpen(this)) {
                openGpsObserver?.invoke()
                openGpsObserver = null
            }
        }
    }

    /**
     * Runs the parked continuation once.
     */
    override fun requestPermissionSuccessBack(callBackParams: Any?) {
        mRequestPermissionSuccessHandler?.invoke()
        mRequestPermissionSuccessHandler = null
    }

    /**
     * Offers the settings page, or fail page 0 on cancel; the parked continuation is dropped
     * either way.
     */
    override fun requestPermissionFailBack(action: Array<out String>?) {
        FlyDialog.build(this)
                .setTitle(R.string.kernel_bind_request_permission_fail_title)
                .setMessage(R.string.kernel_bind_request_permission_fail_content)
                .setPositiveButton(R.string.kernel_bind_request_permission_fail_setting, click = {
                    openPermissionSetting()
                })
                .setNegativeButton(R.string.kernel_bind_request_permission_fail_ok) {
                    showConnectFailFragment(0)
                }.show()
        mRequestPermissionSuccessHandler = null
    }

    /**
     * The system finish() is routed to the non-forced path. Back and other finish() calls
     * therefore step back through the pages, and only destroyPage() really closes the activity.
     */
    override fun finish() {
        finish(false)
    }

    /**
     * Releases what destroyPage would have released, plus the receiver, tracked dialogs, the
     * product request and the bind chain.
     */
    override fun onDestroy() {
        if (mWifiScanReceiver != null) {
            unregisterReceiver(mWifiScanReceiver)
        }
        mDialogList.forEach {
            it.dismiss()
        }
        mGetProductDisposable?.dispose()
        stopBind()
        // A page the system destroys without destroyPage() releases these here.
        mTuyaActivator?.stop()
        mTuyaActivator?.onDestroy()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Whole-string match against mSsidRex, which must be non-null whenever ssid is; a null ssid is
     * never a device hotspot.
     */
    internal fun isSoftApOfEquip(ssid: String?): Boolean {
        return if (ssid != null) {
            Regex(mSsidRex!!).matches(ssid)
        } else {
            false
        }
    }

    /**
     * Opens help for this product, passing the SN (empty if none was read yet).
     */
    fun showHelp() {
        Hub.api(HybridApi::class).showWifiConfigHelp(mProductId, mEquipSn)
    }

    /**
     * Help page from the same H5 host and product sign as the guide page.
     */
    fun showGuideHelp() {
        Entry.go("${API.HELPER.getH5Host()}/html/${mProduct?.productSign}/config_help.htm");
    }

    companion object {
        const val TAG = "WifiBindActivity"

        /**
         * Values compared with mWifiConfigMode and used in the guide page name.
         */
        const val SMART_CONFIG = "sc"
        const val WIFI_CONFIG_MODE_AP = "ap"

        /**
         * Both are checked by requestPermission; one missing is enough to ask.
         */
        private val WIFI_PERMISSIONS = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        )

        /**
         * Pause after reconnecting to the home network in switchUsefulNetwork.
         */
        private val WIFI_CONNECTED_DELAY_TIME: Long = 10//约需要10s获取网络
        private val SOFT_AP_CONNECTED_DELAY_TIME: Long = 3

        /**
         * Pause before each server status query and between retries.
         */
        private val CHECK_STATUS_STEP_TIMES = 5L//WiFi设备绑定检测次数时间间隔（s）

        /**
         * Status checks allowed before the last error passes on, though the 65 s timer usually
         * ends polling first.
         */
        private val CHECK_STATUS_TRY_TIMES = 12//WiFi设备绑定检测次数

        private val SOFT_AP_CONNECTED_LISTEN_TIMEOUT_TIME: Long = 2 //手机连接设备softap超时，单位s
        private val EXIT_SOFT_AP_TIMEOUT_TIME: Long = 5 //退出softap超时,单位s
        private val NETWORK_CONNECT_LISTEN_TIMEOUT_TIME: Long = 5 //监听手机网络超时,单位s
        private val SETUP_NETWORK_TIMEOUT_TIME: Long = 35 //配网超时

        /**
         * Per-attempt timeout and attempt count for readSn: 3 s × 5.
         */
        private val GET_SN_TIMEOUT_TIME: Long = 3 //获取SN超时
        private val GET_SN_TRY_TIMES: Int = 5

        /**
         * Result extra carrying the bound or provisioned Equip.
         */
        const val RESULT_KEY_EQUIP = "equip"

        /**
         * Intent extra keys read by the lazy fields above.
         */
        const val PARAM_IS_BIND = "isBind"

        const val PARAM_PRODUCT_ID = "productId"

        const val PARAM_SSID_REX = "ssidRex"

        const val PARAM_SSID_DESC = "ssidDesc"

        const val PARAM_IP = "ip"

        const val PARAM_PORT = "port"

        const val PARAM_GUIDE_IMAGE_URL = "guideImageUrl"

        const val PARAM_WIFI_GUIDE_IMAGE_URL = "wifiGuideImageUrl"

        const val PARAM_WIFI_GUIDE_PAGE_URL = "wifiGuidePageUrl"

        const val PARAM_HELP_IMAGE_URL = "helpImageUrl"

        const val PARAM_HELP_BUTTON_TEXT = "helpButtonText"

        const val PARAM_HELP_BUTTON_CLICK_URL = "helpButtonClickUrl"

        const val PARAM_GUIDE_DESCRIPTION = "guideDescription"

        const val PARAM_SHOW_INIT_PAGE_TIME = "showInitPageTime"

        const val PARAM_USE_PRODUCT_SIGN = "useProductSign"

        const val PARAM_IS_3IROBOTICS = "is3irobotics"

        const val PARAM_WIFI_CONFIG_MODES = "wifiConfigModes"

        const val PARAM_WIFI_CONFIG_MODE = "wifiConfigMode"

        const val PARAM_ONLY_ASCII_AP = "onlyAsciiAp"

        const val PARAM_CONFIRM_BUTTON_TEXT = "confirmButtonText"

        const val PARAM_SKIP_GUIDE = "skipGuide"

        const val PARAM_FROM_BLE = "fromBle"
    }
}

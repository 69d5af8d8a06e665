/*
 * Hosts a Flutter screen and links it to native features through a list of bridge adapters that
 * share one method channel. onCreate reads the route, product, device and user-info extras, builds
 * the adapter list (common adapters plus ones chosen by product id), starts each adapter, styles
 * the system bars and subscribes to scene results. Each call on the global channel carries a url
 * whose host selects an adapter to handle it; if none accepts it, code -2 goes back to the Dart
 * method named by the url's callback parameter. BridgeEvents posted on EventBus are sent back the
 * same way, and onDestroy closes the adapters and drops both subscriptions.
 */
package com.netease.intelligent.hybrid.flutter

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.content.ContextCompat

import code.solution.util.SystemBarTintManager
import code.solution.util.SystemUiUtil

import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.RomUtils
import com.netease.intelligent.base.util.StatusBarUtils
import com.netease.intelligent.hybrid.R
import com.netease.intelligent.hybrid.base.AboutPageAdapter
import com.netease.intelligent.hybrid.base.AppInfoAdapter
import com.netease.intelligent.hybrid.base.BleAdapter
import com.netease.intelligent.hybrid.base.BluetoothAdapter
import com.netease.intelligent.hybrid.base.BusinessAdapter
import com.netease.intelligent.hybrid.base.CommonCryptoAdapter
import com.netease.intelligent.hybrid.base.DeviceAdapter
import com.netease.intelligent.hybrid.base.FirmwareAdapter
import com.netease.intelligent.hybrid.base.InitializerAdapter
import com.netease.intelligent.hybrid.base.LoggerAdapter
import com.netease.intelligent.hybrid.base.MapAdapter
import com.netease.intelligent.hybrid.base.NativeAdapter
import com.netease.intelligent.hybrid.base.NetStatusAdapter
import com.netease.intelligent.hybrid.base.NetworkAdapter
import com.netease.intelligent.hybrid.base.PermissionAdapter
import com.netease.intelligent.hybrid.base.RouterAdapter
import com.netease.intelligent.hybrid.base.SettingAdapter
import com.netease.intelligent.hybrid.base.UiAdapter
import com.netease.intelligent.hybrid.base.UserInfoAdapter
import com.netease.intelligent.hybrid.base.WebLocationAdapter
import com.netease.intelligent.hybrid.base.WifiBindAdapter
import com.netease.intelligent.hybrid.base.products.BHRAdapter
import com.netease.intelligent.hybrid.base.products.Bfs01Adapter
import com.netease.intelligent.hybrid.base.products.Bfs02Adapter
import com.netease.intelligent.hybrid.base.products.SweeperAdapter
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.netease.intelligent.hybrid.bridge.BaseBridgeAdapter
import com.netease.intelligent.hybrid.bridge.BridgeEvent
import com.netease.intelligent.hybrid.flutter.plugin.bhr.BHRCameraTexture
import com.netease.intelligent.kernel.presenter.entry.Product
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.scene.SceneResultEnum
import com.netease.intelligent.kernel.store.scene.SceneManager

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FlutterContainerActivity : FlutterFragmentActivity() {

    companion object {
        const val TAG = "FlutterContainerActivity"
        /**
         * Intent extra keys read in onCreate; Channel_Global_Bridge is the method channel name
         * that Dart must also use.
         */
        const val Route_Data = "route"

        const val Channel_Global_Bridge = "Channel_Global_Bridge"

        const val Device_SN = "Device_Sn"

        const val Product_Id = "productId"

        const val Key_Equipment = "equipment"

        const val Key_Product = "product"

        const val Offline_Title= "offlineTitle"
        const val REQUIRED_USER_INFO = "requiredUserInfo"
        const val IS_REQUIRED = "isRequired"
    }

    private var mEquip: Equip? = null
    private var mProduct: Product? = null
    /**
     * Starts from the Product_Id extra but is replaced by the id of a Product extra when one is
     * passed, so the Product wins when both are given.
     */
    var mProductId = 0

    /**
     * Replaced by the Equip's sn when an Equip extra is present, even if a Device_SN extra was
     * also given.
     */
    var deviceSn = ""
    /**
     * Assigned before super.onCreate, because getInitialRoute reads it while the Flutter view is
     * being set up.
     */
    lateinit var routeData: String

    private var mContext: Context? = null
    private var mTintManager: SystemBarTintManager? = null
    private var mGlobalChannel: MethodChannel? = null
    private var sceneDisposable: Disposable? = null

    /**
     * Kept in insertion order, which matters because the channel handler picks the last adapter
     * whose host matches.
     */
    private val mAdapterList = ArrayList<BaseBridgeAdapter>()

    /**
     * Also added to mAdapterList, so it is started and closed with the rest, while
     * callNativeRequest uses it directly.
     */
    private val nativeAdapter by lazy {NativeAdapter(AdapterType.TYPE_FLUTTER, this, null)}

    /**
     * Zero means no UserInfoAdapter is created; any other value is passed to that adapter together
     * with isRequired.
     */
    private var requiredUserInfo = 0
    private var isRequired = false

    /**
     * Assigned only when the Offline_Title extra exists; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var	mOfflineTitle: String

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing route extra becomes an empty string, which is then passed as the initial
        // route.
        this.routeData = this.intent.getStringExtra(Route_Data) ?: ""
        L.debug("2The value of the input is: $routeData")
        super.onCreate(savedInstanceState)
        // Needed for onBridgeEvent to receive events; it is undone in onDestroy before
        // super.onDestroy.
        EventBus.getDefault().register(this)
        mContext = this@FlutterContainerActivity
        // 初始化umeng
        UmengSdkPlugin.setContext(this)
        // 设置设备状态栏
        mTintManager = SystemBarTintManager(this@FlutterContainerActivity)
        SystemUiUtil.initSystemBar(this@FlutterContainerActivity,  ContextCompat.getColor(this,R.color.gray_700B_A4AEBD), mTintManager)
        // 初始化数据
        if (intent.hasExtra(Product_Id)) {
            mProductId = intent.getIntExtra(Product_Id, 0)
        }

        if (intent.hasExtra(Device_SN)) {
            deviceSn = intent.getStringExtra(Device_SN) ?: ""
        }
        if (intent.hasExtra(Offline_Title)) {
            mOfflineTitle = intent.getStringExtra(Offline_Title) ?: ""
        }
        if (intent.hasExtra(Key_Equipment)) {
            // The cast throws ClassCastException if the extra under this key is not an Equip.
            mEquip = intent.getSerializableExtra(Key_Equipment) as Equip
            deviceSn = mEquip?.sn ?: ""
        }

        if (intent.hasExtra(Key_Product)) {
            mProduct = intent.getSerializableExtra(Key_Product) as Product
            mProduct?.apply {
                // The Product's wifiConfigModel is replaced with the result of decryptedWifiConfig
                // before any adapter sees the Product.
                wifiConfigModel = decryptedWifiConfig()
                mProductId = id
            }
        }

        if (intent.hasExtra(REQUIRED_USER_INFO)) {
            requiredUserInfo = intent.getIntExtra(REQUIRED_USER_INFO, 0)
        }

        if (intent.hasExtra(IS_REQUIRED)) {
            isRequired = intent.getBooleanExtra(IS_REQUIRED, false)
        }

        // Runs after all extras are read, because several adapters take the product id, equip id
        // or user-info values in their constructors.
        initAdapter()
        initStatusBar()
        initObserver()
    }

    /**
     * 初始化各Bridge Adapter
     */
    private fun initAdapter() {
        // Local vals let the null check below smart-cast equip and product for SettingAdapter and
        // BHRAdapter.
        val equip = mEquip
        val product = mProduct
        mAdapterList += UiAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += BusinessAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null, product?.id)
        mAdapterList += BluetoothAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += BleAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += FirmwareAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += NetStatusAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += AppInfoAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += RouterAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null, product?.id, equip?.id)
        mAdapterList += CommonCryptoAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += WifiBindAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += NetworkAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += InitializerAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null, equip?.id, product?.id)
        mAdapterList += AboutPageAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += LoggerAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += PermissionAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += DeviceAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += WebLocationAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += MapAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
        mAdapterList += nativeAdapter
        // Product-specific adapters need both an Equip and a Product; for example, product id 17
        // with an Equip adds SettingAdapter and BHRAdapter, while the same id without an Equip
        // adds neither.
        if (equip != null && product != null) {
            mAdapterList += SettingAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null, equip, product)
            when (product.id) {
                17 -> {
                    mAdapterList += BHRAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null, equip)
                }
                24 -> {
                    mAdapterList += Bfs01Adapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
                }
                29 -> {
                    mAdapterList += Bfs02Adapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
                }
            }
        }


        // Uses mProductId rather than product, so ids 9 and 26 add SweeperAdapter even when only
        // the Product_Id extra was passed.
        when (mProductId) {
            9, 26 -> {
                mAdapterList += SweeperAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null)
            }
        }

        if (requiredUserInfo != 0){
            mAdapterList += UserInfoAdapter(AdapterType.TYPE_FLUTTER, this@FlutterContainerActivity, null, requiredUserInfo, isRequired)
        }

        // Every adapter is started once here and closed once in onDestroy.
        for (adapter in mAdapterList) {
            adapter.start()
        }
    }

    /**
     * 初始化状态栏
     */
    private fun initStatusBar() {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the translucent flags are cleared so that
        // the statusBarColor and navigationBarColor set below take effect.
        this@FlutterContainerActivity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        this@FlutterContainerActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0才能设置状态栏文字颜色为黑色
            val decorView = this@FlutterContainerActivity.window.decorView
            // Dark status bar icons, with content laid out behind the transparent status bar.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            //MIUI FIX
            if (RomUtils.isMIUI() && RomUtils.getMIUIVersion() < 9) {
                StatusBarUtils.setMIUIStatusBarLightMode(this@FlutterContainerActivity.window, true)
            }
        } else {
            val decorView = this@FlutterContainerActivity.window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        this@FlutterContainerActivity.window.statusBarColor = Color.TRANSPARENT
        this@FlutterContainerActivity.window.navigationBarColor = Color.TRANSPARENT
    }

    /**
     * 监听场景结果
     */
    private fun initObserver() {
        // Each scene result is forwarded on the main thread to Flutter as event
        // SmartSceneExecution, then that sceneSubId's status is reset to INIT; errors are only
        // logged.
        sceneDisposable = SceneManager.listen()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer {
                callNativeRequest(mapOf("e" to "SmartSceneExecution", "p" to it))
                SceneManager.setStatus(it.sceneSubId, SceneResultEnum.INIT)
            }, {
                L.exception(it)
            }
        )
    }

    /**
     * Returns the route extra read at the start of onCreate.
     */
    override fun getInitialRoute(): String? {
        return routeData;
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        // The BHR camera texture plugin is registered only for product id 17, matching the adapter
        // chosen in initAdapter.
        if (mProduct != null && mProduct!!.id == 17){
            flutterEngine.plugins.add(BHRCameraTexture())
        }

        flutterEngine.plugins.add(UmengSdkPlugin())

        // Single channel for all bridge traffic; sendResponse reuses it to call back into Dart.
        mGlobalChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, Channel_Global_Bridge)
        mGlobalChannel?.setMethodCallHandler { method, result ->
            L.debug(TAG, "method------>${method.method}")
            L.debug(TAG, "call.arguments------>${method.arguments}")
            // Calls with null arguments are only logged and get no reply.
            method.arguments?.also { arguments ->  
                (arguments as HashMap<*, *>).also { 
                    // The url is taken from the argument map as a string, and an empty url ends
                    // handling with no reply.
                    val action = "${it["url"]}"
                    L.debug(TAG, "action------>$action")
                    if (TextUtils.isEmpty(action)) {
                        return@also
                    }
                    val uri = Uri.parse(action)
                    // The callback query parameter names the Dart method that receives the error
                    // reply.
                    val callback = uri.getQueryParameter("callback");
                    L.debug(TAG, "callback------>$callback")
                    var bridgeAdapter: BaseBridgeAdapter? = null
                    // The loop does not break, so among adapters whose host is a case-insensitive
                    // prefix of the url host, the one added last wins.
                    for (adapter in mAdapterList) {
                        if (uri.host?.startsWith(adapter.getHost(), true) == true) {
                            bridgeAdapter = adapter
                        }
                    }

                    L.debug(TAG, "bridgeAdapter------>$bridgeAdapter")
                    // Code -2 is sent when no adapter matches or the chosen adapter's handle
                    // returns false.
                    if (bridgeAdapter == null || !bridgeAdapter.handle(action, result)) {
                        sendResponse(callback, -2)
                    }
                }
            }
        }
    }

    /**
     * Replies are dropped once the activity is finishing or destroyed; the Dart side's own answer
     * to the reply is only logged.
     */
    private fun sendResponse(callback: String?, errorCode: Int, result: Any? = null) {
        if (!isFinishing && !isDestroyed) {
            // flutterCreateCallBackParam wraps the error code and result into the argument for the
            // callback method.
            mGlobalChannel?.invokeMethod(callback, BaseBridgeAdapter.flutterCreateCallBackParam(errorCode, result),  object : MethodChannel.Result {
                override fun notImplemented() {
                    L.debug(TAG, "response----notImplemented-->")
                }

                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                    L.debug(TAG, "response----error-->")
                }

                override fun success(result: Any?) {
                    L.debug(TAG, "response----success-->")
                }
            })
        }
    }

    /**
     * Delivered on the main thread; events with an empty callback are ignored because there is no
     * Dart method to call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBridgeEvent(bridgeEvent: BridgeEvent) {
        L.debug(TAG, "bridgeEvent---callback--->${bridgeEvent.callback}")
        L.debug(TAG, "bridgeEvent---code--->${bridgeEvent.code}")
        L.debug(TAG, "bridgeEvent---result--->${bridgeEvent.result}")
        if (!TextUtils.isEmpty(bridgeEvent.callback)) {
            sendResponse(bridgeEvent.callback, bridgeEvent.code, bridgeEvent.result)
        }
    }

    /**
     * Adapters are closed and the list cleared first, so any later channel call finds no adapter
     * and gets a -2 reply, which sendResponse then drops.
     */
    override fun onDestroy() {
        for (adapter in mAdapterList) {
            adapter.close()
        }
        mAdapterList.clear()

        UmengSdkPlugin.setContext(null)

        this.sceneDisposable?.dispose()
        
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * 原生通知
     */
    fun callNativeRequest(map: Map<String, Any>) {
        // Delegates to the shared NativeAdapter; initObserver uses it for scene results.
        nativeAdapter.callNativeRequest(map)
    }

    fun pushRoute(route: String) {
        // Does nothing if the Flutter engine is not attached.
        flutterEngine?.navigationChannel?.pushRoute(route)
    }

    /**
     * Sets keepScreenOn on the first child of the content view and returns that view's previous
     * value; for example, calling with true while it was false returns false, and returns false
     * when there is no such child.
     */
    fun keepScreenOn(flag: Boolean) :Boolean{
        val contentView = (this@FlutterContainerActivity.findViewById(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        val keepScreenOn = contentView?.keepScreenOn ?:false
        val childView = (this@FlutterContainerActivity.findViewById(android.R.id.content) as? ViewGroup)?.getChildAt(0)
        childView?.keepScreenOn = flag
        return keepScreenOn
    }
}

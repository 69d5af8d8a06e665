/*
 * Drives the sweeper robot's home screen. It fetches the device's full state and listens for
 * pushed state, map, track and online updates, then turns each into the visible status, map,
 * controls and toasts. Data enters through getDeviceData (HTTP, isFromHttp true) or through the
 * push flows in startFlowData (isFromHttp false). Both paths reach updateView, which picks a
 * Status and lets updateStatus lay out the screen. SweeperManager.get() holds the shared cached
 * state, mainly mFullInfo, which the map callbacks and mode handlers read and write. Only the HTTP
 * path loads a map URL through setMapUrlWithRetry, while pushed maps arrive through updateMap.
 */
package com.netease.intelligent.sweeper.modules.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import code.solution.base.BaseApplication
import code.solution.util.SystemBarTintManager
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.RestoreFactoryEvent
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.MiscUtils
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.clickWithDebounce
import com.netease.intelligent.base.util.doOnNetworkError
import com.netease.intelligent.base.util.getDp
import com.netease.intelligent.base.util.showLoadingMask
import com.netease.intelligent.base.widget.AnimationView
import com.netease.intelligent.base.widget.LoadView
import com.netease.intelligent.kernel.api.handleAnyResponse
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.R
import com.netease.intelligent.sweeper.api.SweeperEntry
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.model.ChargeStatusEnum
import com.netease.intelligent.sweeper.model.CleanScheme
import com.netease.intelligent.sweeper.model.DustBoxEnum
import com.netease.intelligent.sweeper.model.MapMask
import com.netease.intelligent.sweeper.model.MemoryMaps
import com.netease.intelligent.sweeper.model.ModeControlTypeEnum
import com.netease.intelligent.sweeper.model.ModeControlValueEnum
import com.netease.intelligent.sweeper.model.MopTypeEnum
import com.netease.intelligent.sweeper.model.SweeperDeviceData
import com.netease.intelligent.sweeper.model.SweeperPushHistory
import com.netease.intelligent.sweeper.model.SweeperPushMap
import com.netease.intelligent.sweeper.model.SweeperScheduleData
import com.netease.intelligent.sweeper.model.WaterControlEnum
import com.netease.intelligent.sweeper.model.WindPowerEnum
import com.netease.intelligent.sweeper.model.WorkModeEnum
import com.netease.intelligent.sweeper.modules.demo.DemoActivity
import com.netease.intelligent.sweeper.modules.event.RefreshMemoryMapListEvent
import com.netease.intelligent.sweeper.modules.event.ScheduleDataUpdateEvent
import com.netease.intelligent.sweeper.modules.map.MapController
import com.netease.intelligent.sweeper.modules.map.MapView
import com.netease.intelligent.sweeper.modules.map.model.MapOperation
import com.netease.intelligent.sweeper.modules.setting.SettingEntry
import com.netease.intelligent.sweeper.modules.util.AutoControlViewHelper
import com.netease.intelligent.sweeper.modules.util.EventToastHelper
import com.netease.intelligent.sweeper.modules.util.EventToastPermanentHelper
import com.netease.intelligent.sweeper.modules.util.LoadingTipsUtil
import com.netease.intelligent.sweeper.modules.util.PendingMapUtil
import com.netease.intelligent.sweeper.modules.util.SpecialControlHelper
import com.netease.intelligent.sweeper.modules.util.StatusBarUtil
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import com.netease.intelligent.sweeper.modules.util.SweeperOtaUtil
import com.netease.intelligent.sweeper.modules.util.SweeperStatusUtil
import com.netease.intelligent.sweeper.modules.util.SwitchMapModeUtil
import com.netease.intelligent.sweeper.modules.util.UserGuideHelper
import com.netease.intelligent.sweeper.modules.widget.AutoControlView
import com.netease.intelligent.sweeper.modules.widget.BatteryView
import com.netease.intelligent.sweeper.modules.widget.ErrorToast
import com.netease.intelligent.sweeper.modules.widget.EventToast
import com.netease.intelligent.sweeper.modules.widget.FloatView
import com.netease.intelligent.sweeper.modules.widget.MapEntryView
import com.netease.intelligent.sweeper.modules.widget.MapErrorView
import com.netease.intelligent.sweeper.modules.widget.ModeControlDialog
import com.netease.intelligent.sweeper.modules.widget.OTAUpdatingView
import com.netease.intelligent.sweeper.modules.widget.OfflineView
import com.netease.intelligent.sweeper.modules.widget.OrderToast
import com.netease.intelligent.sweeper.modules.widget.PowerWaterControlDialog
import com.netease.intelligent.sweeper.modules.widget.SchemeSelectDialog
import com.netease.intelligent.sweeper.modules.widget.SpecialControlView
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindUntilEvent
import com.zhpan.bannerview.BannerViewPager
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeoutException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds the screen's view bindings, helper objects and change flags. Many of them are not private,
 * so code outside this class can read and set them. Handlers such as RoomSelectHandler and
 * DeviceDataConsumer receive this activity in their constructors.
 */
class HomeActivity : BaseActivity() {
    companion object {

        const val TAG = "SweeperHomeActivity"

        const val Protocol_Version_Prefix = "V2.0"
        /**
         * Request code checked in onActivityResult; a result under it either reloads the clean
         * scheme list or reopens it.
         */
        const val REFRESH_SCHEME = 100

        /**
         * Builds the intent from the application context, so a caller that is not an activity can
         * create it. FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity in the task to the
         * top and closes the activities above it, instead of stacking a second copy.
         */
        fun buildIntent(): Intent {
            return Intent(BaseApplication.getContext(), HomeActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
    }

    //顶部标题Tab
    private val mTitle by bindView<TextView>(R.id.tv_equip_name)

    /**
     * Shows the text chosen by handleShowCleanMode; its parent mCleanModeLayout is hidden whenever
     * no mode text applies.
     */
    private val mCleanMode by bindView<TextView>(R.id.clean_mode)

    private val mCleanModeLayout by bindView<View>(R.id.clean_mode_layout)
    //设置入口
    private val mSetting by bindView<ImageView>(R.id.iv_setting)

    /**
     * Made visible only in Normal status when SweeperStatusUtil.isProtocolVersion2() is true; a
     * click runs UserGuideAction.
     */
    val mUserGuideIntro by bindView<ImageView>(R.id.iv_user_guide_intro)
    //设置入口红点提醒
    private val mSettingRedPoint by bindView<ImageView>(R.id.iv_setting_red_point)

    //整体布局
    private val mLayout by bindView<View>(R.id.layout)
    //顶部ActionBar
    private val mActionBar by bindView<View>(R.id.action_bar)
    //行为控制控件
    private val mAutoControlView by bindView<AutoControlView>(R.id.sweeper_control_view)
    //特殊模式控制控件
    val mSpecialControlView by bindView<SpecialControlView>(R.id.sweeper_special_control_view)
    //悬浮控件
    val mFloatView by bindView<FloatView>(R.id.float_view)
    //离线提示控件
    private val mOfflineView by bindView<OfflineView>(R.id.offline_view)
    //升级中提示控件
    private val mOTAUpdatingView by bindView<OTAUpdatingView>(R.id.ota_updating_view)
    //吸力、水量、双拖控制弹窗
    private val mPowerWaterControlDialog by lazy { PowerWaterControlDialog(this) }
    //模式选择弹窗
    private val mModeControlDialog by lazy { ModeControlDialog(this) }

    /**
     * Picker for the current map's clean schemes; its start listener, set in onCreate, starts the
     * chosen scheme through mAutoControlViewHelper.
     */
    private val mSchemeControlDialog by lazy {
        SchemeSelectDialog(this)
    }
    //加载状态控件
    private val mLoadView by bindView<LoadView>(R.id.load_view)
    //扫地机器人地图渲染控件
    val mMapView by bindView<MapView>(R.id.map_img)
    /**
     * Set to GONE each time a map URL loads successfully, in setMapUrlWithRetry and in updateMap.
     */
    val mMapErrorView by bindView<MapErrorView>(R.id.map_error_view)
    //地图操作入口
    private val mMapEntryView by bindView<MapEntryView>(R.id.map_entry_view)
    //主页蒙层
    private val mMaskView by bindView<View>(R.id.mask_view)
    //地图引导控件
    private val mGuideBanner by bindView<BannerViewPager<Any>>(R.id.banner)

    /**
     * Passed to mSpecialControlView.setData together with the helpers each time the special
     * control view is given new data.
     */
    val mGuideAnimationView by bindView<AnimationView>(R.id.guide_animation_view)

    /**
     * EventToast container driven by mEventToastHelper, which receives each new full info.
     */
    private val mEventToast by bindView<EventToast>(R.id.toast_container)

    /**
     * Second EventToast container, driven by mEventToastPermanentHelper with the same full info
     * that mEventToast gets.
     */
    private val mEventToastPermanent by bindView<EventToast>(R.id.permanent_toast_container)

    /**
     * Receives the fault type and code in Normal status, and the trap map response in Offline
     * status on Pro devices.
     */
    private val mErrorToast by bindView<ErrorToast>(R.id.error_toast)

    /**
     * Shows the schedule together with the current full info; it is redrawn whenever
     * mSweeperScheduleData or the full info changes.
     */
    val mOrderToast by bindView<OrderToast>(R.id.order_toast)

    /**
     * Made visible and fed only in Normal status; see the battery worked example in updateStatus.
     */
    private val mBatteryView by bindView<BatteryView>(R.id.battery_view)

    /**
     * Created in onCreate before any listener that uses it is set; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mEventToastHelper: EventToastHelper

    private lateinit var mEventToastPermanentHelper: EventToastPermanentHelper

    private lateinit var mSpecialControlHelper: SpecialControlHelper

    /**
     * Built after the toast helper and both lazy dialogs, which it receives; it handles every
     * control action forwarded from mAutoControlView.
     */
    lateinit var mAutoControlViewHelper: AutoControlViewHelper

    /**
     * Also passed to the special control view on every setData call.
     */
    lateinit var mUserGuideHelper: UserGuideHelper

    //设备是否禁区发生变动
    var mRoomForbiddenHasUpdate = false
    //设备禁区发生变动
    var mAreaHasUpdate = false
    //设备虚拟墙发生变动
    var mWallHasUpdate = false
    //设备重点区域发生变动
    var mSpotHasUpdate = false

    /**
     * Read by revertClean. Only Auto_Cleaning, Side_Cleaning or Mop_Cleaning cause a restart; any
     * other value, including null, does nothing.
     */
    var mLastForbiddenMode: WorkModeEnum? = null

    /**
     * While null, doRoomClean sends no command and returns an empty Observable. It is also passed
     * to the float view and the map entry view.
     */
    var mMemoryMaps: MemoryMaps? = null

    /**
     * Cached schedule. handleFetchOrderData fetches only while it is null, and a
     * ScheduleDataUpdateEvent replaces it.
     */
    var mSweeperScheduleData: SweeperScheduleData? = null
    //用户引导网页链接地址
    var mUserGuideUrl : String? = null

    //地图控制器
    var mMapController = MapController()

    /**
     * Created in onCreate and passed to every StatusBarUtil.setStatusBarColor call; it is null
     * before that.
     */
    private var mTintManager: SystemBarTintManager? = null

    /**
     * Set by updateEquip. listenEquip compares each equip event's id against it, so until it is
     * set only events whose equip id is also null pass the filter.
     */
    private var mCurrentEquip: Equip? = null
    //当前状态工作状态
    var mCurrentWorkMode: WorkModeEnum? = null

    /**
     * Reused list of the current map's schemes. loadMapScheme replaces its contents, and
     * onActivityResult reopens the picker with it on a non-OK result.
     */
    private val mapSchemes by lazy { mutableListOf<CleanScheme>() }

    /**
     * Refreshes the cleaned-area data on each resume when the last known work mode is an idle or
     * recharge mode. On the first resume mCurrentWorkMode is still null, so nothing is fetched.
     */
    override fun onResume() {
        super.onResume()
        handleFetchCleanedDataDirectly()
    }

    /**
     * Order matters here. The toast helper must exist before AutoControlViewHelper, which takes
     * it, and every helper must exist before the listeners that call it. The screen enters
     * Initialized status before MapController binds the map view, and the first device fetch runs
     * last, after every listener is in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sweeper_activity_home)
        mTintManager = SystemBarTintManager(this)

        // Registers for ScheduleDataUpdateEvent, RestoreFactoryEvent and
        // RefreshMemoryMapListEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this)

        mEventToastHelper = EventToastHelper(mEventToast)

        mEventToastPermanentHelper = EventToastPermanentHelper(mEventToastPermanent)

        mSpecialControlHelper = SpecialControlHelper()

        mUserGuideHelper = UserGuideHelper(this)

        // Reading the two lazy dialogs here creates them, so the listeners set on them later in
        // onCreate attach to the same instances the helper holds.
        mAutoControlViewHelper =  AutoControlViewHelper(this,mMapController ,mEventToastHelper,mPowerWaterControlDialog,mModeControlDialog,mSchemeControlDialog)

        findViewById<AppCompatImageView>(R.id.ic_back).clickWithDebounce { finish() }

        findViewById<ImageView>(R.id.iv_setting).clickWithDebounce { SettingEntry.showSetting(this) }

        mUserGuideIntro.clickWithDebounce(UserGuideAction(this))

        listenNetwork()

        // listenEquip subscribes before updateEquip fills mCurrentEquip, so its id filter compares
        // against null until the equip arrives.
        listenEquip()

        updateEquip()

        // Starts push listening and the state, map, track and online flows; stopFlowData in
        // onDestroy stops the push side.
        startFlowData()

        // In debuggable builds only, a long press on the title opens DemoActivity.
        if (MiscUtils.isDebuggable(this)) {
            mTitle.setOnLongClickListener {
                startActivity(DemoActivity.buildIntent(this))
                true
            }
        }

        // Each button callback forwards to mAutoControlViewHelper. onScheme is handled here
        // because it first needs a map id.
        mAutoControlView.setOnHandleCallback(object : AutoControlView.OnHandleCallback {
            override fun onDoAutoStart() {
                mAutoControlViewHelper.onDoAutoStart()
            }

            override fun onDoAutoPause() {
                mAutoControlViewHelper.onDoAutoPause()
            }

            override fun onDoSideStart() {
                mAutoControlViewHelper.onDoSideStart()
            }

            override fun onDoSidePause() {
               mAutoControlViewHelper.onDoSidePause()
            }

            override fun onDoMopStart() {
                mAutoControlViewHelper.onDoMopStart()
            }

            override fun onDoMopPause() {
               mAutoControlViewHelper.onDoMopPause()
            }

            override fun onDoPatrolPause() {
                mAutoControlViewHelper.onDoPatrolPause()
            }

            override fun onDoPatrolStart() {
                mAutoControlViewHelper.onDoPatrolStart()
            }

            override fun onDoSchemeStart() {
                // Passes false here, while the scheme picker's start listener passes true along
                // with the chosen scheme.
                mAutoControlViewHelper.onDoSchemeStart(false)
            }

            override fun onDoSchemePause() {
               mAutoControlViewHelper.onDoSchemePause()
            }

            override fun onDoRecharge() {
               mAutoControlViewHelper.onDoRecharge()
            }

            override fun onStopRecharge() {
               mAutoControlViewHelper.onStopRecharge()
            }

            override fun onAdjust() {
               mAutoControlViewHelper.onAdjust()
            }

            override fun onMore() {
               mAutoControlViewHelper.onMore()
            }

            override fun onScheme() {
                // A map id of null, 0 or below means no scheme can be loaded. For example, mapId 0
                // shows the not-supported dialog instead of sending a request.
                val mapId = SweeperManager.get().mFullInfo?.mapId
                if (mapId != null && mapId > 0) {
                    loadMapScheme(mapId)
                } else {
                    FlyDialog.build(this@HomeActivity)
                        .setTitle(R.string.sweeper_scheme_map_not_support_title)
                        .setMessage(R.string.sweeper_scheme_map_not_support_desc)
                        .setPositiveButton(R.string.i_see)
                        .showRealCommonDialog()
                }
            }
        })

        mFloatView.setOnHandleCallback(mEventToastHelper, HomeActivityOnHandleCallback(this))

        // Binding WiFi opens the reconnect flow for the configured product id; reconnect does
        // nothing here.
        mOfflineView.setOnHandleCallback(object : OfflineView.OnHandleCallback {
            override fun onBindWifi() {
                SweeperEntry.showReconnect(this@HomeActivity, SweeperConfig.productId)
            }

            override fun onReconnect() {
            }
        })

        mSpecialControlView.setOnHandleCallback(HomeSpecialControlCallback(this))

        // Runs when a mode is saved in the mode dialog. Mop mode first checks the cached device:
        // it needs a water box (Water or DustAndWater) and an installed mopper. Each missing part
        // gets its own message, and the dialog is left open. When mFullInfo is null these checks
        // are skipped.
        mModeControlDialog.setSaveListener { dialog, mode, _ ->
            if (mode == ModeControlDialog.Mode.Mop) {
                val MessageRes: Int
                val sweeperDeviceData = SweeperManager.get().mFullInfo
                if (sweeperDeviceData != null) {
                    // Both parts missing is tested first, so it takes priority over the
                    // single-part messages. For example, dustBox Water with mopType not Installed
                    // reaches only the third branch and shows the no-mopper message.
                    if (sweeperDeviceData.dustBox != DustBoxEnum.Water.value
                            && sweeperDeviceData.dustBox != DustBoxEnum.DustAndWater.value
                            && sweeperDeviceData.mopType != MopTypeEnum.Installed.value) {
                        MessageRes = R.string.sweeper_mode_control_no_water_box_and_mopper
                        FlyDialog.build(this)
                                .setTitle(MessageRes)
                                .setPositiveButton(R.string.i_see)
                                .show()
                        return@setSaveListener
                    } else if (sweeperDeviceData.dustBox != DustBoxEnum.Water.value
                            && sweeperDeviceData.dustBox != DustBoxEnum.DustAndWater.value) {
                        MessageRes = R.string.sweeper_mode_control_no_water_box
                        FlyDialog.build(this)
                                .setTitle(MessageRes)
                                .setPositiveButton(R.string.i_see)
                                .show()
                        return@setSaveListener

                    } else if (sweeperDeviceData.mopType != MopTypeEnum.Installed.value) {
                        MessageRes = R.string.sweeper_mode_control_no_mopper
                        FlyDialog.build(this)
                                .setTitle(MessageRes)
                                .setPositiveButton(R.string.i_see)
                                .show()
                        return@setSaveListener
                    }
                }
            }
            // All five values are val and each branch sets them. The else branch throws, so
            // nothing after the when runs for an unlisted mode.
            val modeControlType: ModeControlTypeEnum
            val title: String
            val message: String
            val click: String
            val tips: String
            when (mode) {
                ModeControlDialog.Mode.Auto -> {
                    modeControlType = ModeControlTypeEnum.AutoClean
                    title = this@HomeActivity.resources.getString(R.string.sweeper_guide_auto_clean_title)
                    message = this@HomeActivity.resources.getString(R.string.sweeper_guide_auto_clean_message)
                    // click and tips are fixed keys handed to UserGuideHelper.showGuideDialog
                    // together with the title and message.
                    click = "GUIDE_AUTO_CLEAN"
                    tips = "sweeper_home_guide_auto_clean"
                }
                ModeControlDialog.Mode.Side -> {
                    modeControlType = ModeControlTypeEnum.SideClean
                    title = this@HomeActivity.resources.getString(R.string.sweeper_guide_side_clean_title)
                    message = this@HomeActivity.resources.getString(R.string.sweeper_guide_side_clean_message)
                    click = "GUIDE_SIDE_CLEAN"
                    tips = "sweeper_home_guide_side_clean"
                }
                ModeControlDialog.Mode.Mop -> {
                    modeControlType = ModeControlTypeEnum.MopClean
                    title = this@HomeActivity.resources.getString(R.string.sweeper_guide_auto_mop_title)
                    message = this@HomeActivity.resources.getString(R.string.sweeper_guide_auto_mop_message)
                    click = "GUIDE_AUTO_MOP"
                    tips = "sweeper_home_guide_auto_mop"
                }
                ModeControlDialog.Mode.Patrol -> {
                    modeControlType = ModeControlTypeEnum.PatrolClean
                    title = this@HomeActivity.resources.getString(R.string.sweeper_guide_patrol_title)
                    message = this@HomeActivity.resources.getString(R.string.sweeper_guide_patrol_message)
                    click = "GUIDE_AUTO_PATROL"
                    tips = "sweeper_home_guide_patrol"
                }
                else -> throw NoWhenBranchMatchedException()
            }
            // Patrol can start only from the charger. Otherwise an alert mask is shown, no command
            // is sent and the mode dialog stays open.
            if (modeControlType == ModeControlTypeEnum.PatrolClean && !SweeperManager.get().isRobotInCharger()) {
                showAlertMask(R.string.sweeper_start_patrol_from_charger)

            } else {
                // The guide dialog is shown before the start command is sent. The mode dialog
                // closes only after setWorkMode emits; an error is only logged and leaves it open.
                UserGuideHelper.showGuideDialog(this@HomeActivity, click, title, tips, message)

                SweeperManager.get()
                        .setWorkMode(modeControlType, ModeControlValueEnum.Start)
                        .showLoadingMask(this)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            dialog.dismiss()
                        }, Consumer { L.exception(it) })

            }

        }

        // Each power, water and double-clean listener is a handler class that receives this
        // activity.
        mPowerWaterControlDialog.setPowerListener(PowerLevelHandler(this))
        mPowerWaterControlDialog.setWaterListener(WaterLevelHandler(this))
        mPowerWaterControlDialog.setDoubleCleanListener(DoubleCleanHandler(this))

        // A scheme chosen in the picker starts with the flag set to true, unlike the plain start
        // button, which passes false.
        mSchemeControlDialog.setOnSchemeStartListener { scheme ->
            mAutoControlViewHelper.onDoSchemeStart(true, scheme)
        }
        // Sets the loading layout before any data arrives: settings shown but disabled, the small
        // centred load view, and the controls shown with no data.
        updateStatus(Status.Initialized)

        mMapController.setupWithView(mMapView)

        // Records spot changes in mSpotHasUpdate. Add and Update run the checks; any other
        // operation leaves the flag untouched. The wall check comes first, so a spot that is both
        // outside the wall and over an obstacle gets only the wall message.
        mMapController.setSpotListener { mapOperation, spot ->
            when (mapOperation) {
                MapOperation.Add, MapOperation.Update -> {
                    mSpotHasUpdate = true
                    if (mMapController.isInWall(spot)) {
                        // 重点清扫区域超出墙边提示
                        val toastType = EventToast.Type.Notify
                        val toastMsg = this@HomeActivity.resources.getString(R.string.sweeper_spot_error1)
                        mEventToastHelper.show(toastType, toastMsg)
                    } else if (mMapController.isInObstacle(spot)) {
                        // 重点清扫区域覆盖障碍物
                        val toastType = EventToast.Type.Notify
                        val toastMsg = this@HomeActivity.resources.getString(R.string.sweeper_spot_error2)
                        mEventToastHelper.show(toastType, toastMsg)
                    }
                }
                else -> {

                }
            }
        }

        // Add, Remove and Update all set mAreaHasUpdate. Areas flagged isForbiddenRoom are left
        // out of the wall check. The first other area found in the wall produces one toast,
        // however many such areas exist.
        mMapController.setAreaListener { mapOperation, _, mapArea ->
            when (mapOperation) {
                MapOperation.Add, MapOperation.Remove, MapOperation.Update -> {
                    mAreaHasUpdate = true
                    val areaItem = mapArea.areaItemList.filter { !it.isForbiddenRoom }.find { item ->
                        mMapController.isInWall(item)
                    }
                    if (areaItem == null) {
                    } else {
                        val toastType = EventToast.Type.Notify
                        // 禁区超出墙边提示
                        val toastMsg = this@HomeActivity.resources.getString(R.string.sweeper_zone_error)
                        mEventToastHelper.show(toastType, toastMsg)
                    }
                }
                else -> {
                }
            }
        }

        mMapController.setWallListener(WallUpdateHandler(this))

        mMapController.setRoomSelectListener(RoomSelectHandler(this))

        // Retry shows loading again with a fresh tip and repeats the full device fetch.
        mLoadView.setRetryListener {
            mLoadView.showLoading(LoadingTipsUtil.getLoadingTip(this))
            getDeviceData()
        }

        LoadingTipsUtil.getLoadingTips(this)

        // First full device fetch; its result goes to DeviceDataConsumer, or to
        // DeviceDataErrorConsumer on error.
        getDeviceData()

        SweeperOtaUtil.getOtaInfo(this)
    }

    /**
     * Only REFRESH_SCHEME is handled here. RESULT_OK reloads the schemes for the cached map id,
     * skipped when that id is null. Any other result reopens the scheme list with the schemes
     * already in mapSchemes. All other request codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            REFRESH_SCHEME ->{
                if (resultCode == Activity.RESULT_OK) {
                    val mapId = SweeperManager.get().mFullInfo?.mapId
                    if (mapId != null) {
                        loadMapScheme(mapId)
                    }
                } else {
                    mAutoControlViewHelper.onScheme(mapSchemes)
                }
            }else ->super.onActivityResult(requestCode, resultCode, data)

        }

    }

     /**
      * Maps the last known work mode onto its control family; for example, Mop_Breakpoint gives
      * MopClean. Null, and modes of other families such as Spot or Zone, fall through to the
      * default.
      */
     fun getCurrentModeControlType(): ModeControlTypeEnum {
        var modeControlType = ModeControlTypeEnum.AutoClean
        when (mCurrentWorkMode) {
            WorkModeEnum.Auto_Free,
            WorkModeEnum.Auto_Pause,
            WorkModeEnum.Auto_Cleaning,
            WorkModeEnum.Auto_Breakpoint,
            WorkModeEnum.Auto_Complete_Recharge -> {
                modeControlType = ModeControlTypeEnum.AutoClean
            }
            WorkModeEnum.Side_Free,
            WorkModeEnum.Side_Pause,
            WorkModeEnum.Side_Cleaning,
            WorkModeEnum.Side_Complete_Recharge -> {
                modeControlType = ModeControlTypeEnum.SideClean
            }
            WorkModeEnum.Mop_Free,
            WorkModeEnum.Mop_Pause,
            WorkModeEnum.Mop_Cleaning,
            WorkModeEnum.Mop_Breakpoint,
            WorkModeEnum.Mop_Complete_Recharge -> {
                modeControlType = ModeControlTypeEnum.MopClean
            }
            WorkModeEnum.Patrol_Free,
            WorkModeEnum.Patrol_Pause,
            WorkModeEnum.Patrol_Cleaning,
            WorkModeEnum.Patrol_Breakpoint,
            WorkModeEnum.Patrol_Complete_Recharge -> {
                modeControlType = ModeControlTypeEnum.PatrolClean
            }
            else -> {
                // 默认是自动清扫模式
            }
        }
        return modeControlType
    }

     /**
      * Joins the chosen room ids into a comma list, with each Number cut to an Int. For example,
      * [3, 7.9, 12] gives roomCount 3 and "3,7,12".
      */
     fun doRoomClean(value: ModeControlValueEnum, type: Int): Observable<Any> {
        var roomIdList: List<Number>? = null
        // TYPE_ROOM_FREE sends the rooms selected on the map. TYPE_ROOM_PLAY and TYPE_ROOM_PAUSE
        // send the rooms currently being cleaned. Any other type sends no rooms: a count of 0 and
        // an empty string.
        when (type) {
            SpecialControlView.TYPE_ROOM_FREE -> roomIdList = mMapController.selectedRoomIdList
            SpecialControlView.TYPE_ROOM_PLAY -> roomIdList = mMapController.getCleaningRoomIdList()
            SpecialControlView.TYPE_ROOM_PAUSE -> roomIdList = mMapController.getCleaningRoomIdList()
        }
        var roomIdListStr = ""
        val roomCount = roomIdList?.size ?: 0
        roomIdList?.forEachIndexed { index, number ->
            roomIdListStr += if (index == 0) {
                number.toInt().toString()
            } else {
                ",${number.toInt()}"
            }
        }
        // The request needs mMemoryMaps loaded; without it the returned Observable completes with
        // no item. The cached mFullInfo must be non-null here, or the !! throws. The control type
        // sent is always AutoClean.
        if (mMemoryMaps != null) {
            return SweeperManager.get()
                    .setRoomsClean(this, SweeperManager.get().mFullInfo!!.mapId, ModeControlTypeEnum.AutoClean, value, roomCount, roomIdListStr)
        } else {
            return Observable.empty()
        }
    }

    /**
     * Runs ForbiddenModeFullInfoConsumer directly with null instead of waiting for a device
     * response.
     */
    fun gotoForbiddenMode() {
        ForbiddenModeFullInfoConsumer(this).accept(null)
    }

    /**
     * Shows the loading mask, then loads the memory map for the cached map id. RoomModeMapConsumer
     * or RoomModeErrorConsumer receives the result or error on the main thread.
     */
    fun gotoRoomMode() {
        showLoadingMask()
        SweeperManager.get().getMemoryMap(SweeperManager.get().mFullInfo?.mapId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RoomModeMapConsumer(this), RoomModeErrorConsumer(this))
    }

     /**
      * Zone and spot modes share one loader that differs only in the mask passed.
      */
     fun gotoZoneMode() {
        handleSwitchSpotOrZoneMode(MapMask.Zone)
    }

     fun gotoSpotMode() {
        handleSwitchSpotOrZoneMode(MapMask.Spot)
    }
    /**
     * Requests the memory map block for the given mask with the loading mask shown, then loads its
     * map URL through the retrying path. Only a TimeoutException offers the retry dialog; other
     * errors are only logged. The cached mFullInfo and the returned mapUrl must be non-null, or
     * the !! throws.
     */
    private fun handleSwitchSpotOrZoneMode(mapMask: MapMask) {
        SweeperManager.get().getMemoryMapBlock(SweeperManager.get().mFullInfo!!.mapId, mapMask, isCheckMapId = false)
                .showLoadingMask(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    L.debug("ansen", "handleSwitchSpotOrZoneMode--->加载地图")
                    setMapUrlWithRetry(it.mapUrl!!)
                }, {
                    L.exception(it)
                    if (it is TimeoutException) {
                        handleMapPushNotReturn(mapMask)
                    }
                })
    }

    /*
    * mapUrl要设置重新加载
    * */
     fun setMapUrlWithRetry(mapUrl: String){
        // Passes true as the second argument, where updateMap passes false, and adds
        // mapUrlRetryAction as the last argument. The success block runs after the map loads and
        // refreshes everything that depends on room state.
        mMapController.setMapUrl(mapUrl, true, {
            mMapErrorView.visibility = View.GONE
            SweeperManager.get().mFullInfo?.let {
                // Room cleaning counts only when the map reports cleaning rooms and no scheme is
                // running. For example, rooms [2] with cleanSchemeId 0 give true, while the same
                // rooms with cleanSchemeId 5 give false.
                var roomClean = mMapController.getCleaningRoomIdList()
                it.isRoomCleaningStatus = roomClean != null && !roomClean.isEmpty() && it.cleanSchemeId == 0L
            }

            // Runs after isRoomCleaningStatus is set, because handleSpecialControlWindow reads
            // that flag for Auto modes.
            handleSpecialControlWindow(SweeperManager.get().mFullInfo!!)
            mFloatView.setData(SweeperManager.get().mFullInfo,mMemoryMaps,mSpecialControlView)
            mEventToastHelper.setData(SweeperManager.get().mFullInfo)
            mEventToastPermanentHelper.setData(SweeperManager.get().mFullInfo)
            mOrderToast.setData(mSweeperScheduleData, SweeperManager.get().mFullInfo)

            L.debug("HomeActivity", "isRoomCleaningStatus----->${SweeperManager.get().mFullInfo?.isRoomCleaningStatus}")
            // An empty map shows the guide banner and hides the float view; any drawn map hides
            // the banner.
            if (mMapController.isEmptyMap()) {
                mFloatView.visibility = View.GONE
                showGuideBanner()
            } else {
                mFloatView.visibility = View.VISIBLE
                dismissGuideBanner()
            }
        }, mapUrlRetryAction(this, mapUrl))
    }

    /**
     * Runs on every start, so consumables and pending maps are checked again after returning from
     * other screens. The pending map flow is bound through bindToLifecycle(life).
     */
    override fun onStart() {
        super.onStart()
        updateConsumable()
        PendingMapUtil.getPendingMap(this)
        SweeperManager.get()
                .flowPendingMap()
                .subscribeOn(Schedulers.newThread())
                .bindToLifecycle(life)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    PendingMapUtil.handlePendingMap(this, it)
                }, Consumer {
                    L.exception(it)
                })
    }


    /**
     * Sends the leave page event and stops the pushes, then unregisters from EventBus, tears down
     * the SweeperManager state and stores false under FIRST_ENTER_SWEEPER_HOME_PAGE.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopFlowData()
        EventBus.getDefault().unregister(this)
        SweeperManager.get().onDestroy()
        SharedPrefsManager.getInstance(this).setBoolean("FIRST_ENTER_SWEEPER_HOME_PAGE", false)
        LoadingTipsUtil.onDestroy()
    }

    /**
     * Offered when a zone or spot map block times out. Cancel sends Stop for AutoClean. Retry
     * repeats the same mode switch, which can bring this dialog back on another timeout. Masks
     * other than Zone and Spot do nothing on retry.
     */
    private fun handleMapPushNotReturn(mapMask: MapMask) {
        FlyDialog.build(this)
                .setTitle(R.string.sweeper_push_load_fail)
                .setNegativeButton(R.string.cancel) { SweeperManager.get().setWorkModeWithoutCallback(this, ModeControlTypeEnum.AutoClean, ModeControlValueEnum.Stop) }
                .setPositiveButton(R.string.sweeper_push_load_retry) {
                    when (mapMask) {
                        MapMask.Zone -> {
                            gotoZoneMode()
                        }
                        MapMask.Spot -> gotoSpotMode()
                        else -> {

                        }
                    }
                }
                .show()
    }

    /**
     * Full device fetch, subscribed on io and delivered on the main thread; the doOnNetworkError
     * block moves the screen to NoNetwork. It is called from onCreate, the retry button, network
     * reconnects, equip changes, online pushes and memory map events.
     */
    internal fun getDeviceData() {
        SweeperManager.get().updateFullInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNetworkError {
                    updateStatus(Status.NoNetwork)
                }
                .subscribe(DeviceDataConsumer(this), DeviceDataErrorConsumer(this))
    }

    // 获取已清扫面积
    private fun fetchCleanedData() {
        // Waits for the focused equip, refetches the full info and passes the result only to
        // AutoControlView; the rest of the screen is not redrawn from it.
        SweeperManager.get().focusEquip
                .flatMap { SweeperManager.get().updateFullInfo() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mAutoControlView.setData(it, mMapController)
                }, { L.exception(it) })
    }

    // 获取地图清扫方案
    private fun loadMapScheme(mapId: Long) {
        // The list is cleared where each answer is taken, so overlapping loads list each scheme
        // once and a failed fetch reopens the scheme picker with an empty list, not stale schemes.
        SweeperManager.get().getCleanScheme(mapId, MapSchemeRetryPredicate)
                .showLoadingMask(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The loading mask is hidden explicitly in both branches before the list is
                    // handed on.
                    hideLoadingMask()
                    mapSchemes.clear()
                    mapSchemes.addAll(it.list)
                    mAutoControlViewHelper.onScheme(mapSchemes)
                }, {
                    hideLoadingMask()
                    mapSchemes.clear()
                    mAutoControlViewHelper.onScheme(mapSchemes)
                    FlyDialog.build(this)
                            .setTitle(R.string.sweeper_scheme_load_fail_title)
                            .setMessage(R.string.sweeper_scheme_load_fail_desc)
                            .setPositiveButton(R.string.i_see)
                            .showRealCommonDialog()
                })
    }

    /**
     * Each flow is bound until ON_DESTROY, so it lives for the whole activity and is not
     * resubscribed on restart. State pushes go through updateFullInfo with isFromHttp false, so
     * they refresh status and controls but never load a map URL; maps arrive separately through
     * updateMap.
     */
    private fun startFlowData() {
        // 发送页面事件
        sendPageEvent(1)

        // 启动推送监听
        SweeperManager.get().startFlowPush()

        // 启动状态推送监听
        SweeperManager.get().flow()
                .filter(EventTypePredicate)
                .filter(FullInfoReadyFilter)
                .subscribeOn(Schedulers.io())
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .map(FullInfoMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { fullInfo ->
                    return@flatMap updateFullInfo(fullInfo!!)
                }
                .subscribe(Consumer {
                }, Consumer {
                    // Errors are logged. Rx ends a subscription after an error, and this code does
                    // not resubscribe.
                    L.exception(it)
                })

        // 实时更新地图
        SweeperManager.get().flowMapPush()
                .filter(MapPushFilter)
                .subscribeOn(Schedulers.newThread())
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Pushed maps that pass MapPushFilter replace the drawn map.
                    updateMap(it)
                }, Consumer {
                    L.exception(it)
                })

        // 打点推送监听
        SweeperManager.get().flowHistoryPush()
                .subscribeOn(Schedulers.newThread())
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Each track push clears mTrackPushError before the point is drawn.
                    SweeperManager.get().mTrackPushError = false
                    updateHistory(it)
                }, Consumer {
                    L.exception(it)
                })

        // 上线状态监听
        SweeperManager.get().flowOnlineStatusPush()
                .subscribeOn(Schedulers.io())
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    L.debug("ansen", "ProductStatusChangeMessage---->${it.status}")
                    // Any online status change triggers a full refetch rather than using the
                    // pushed status directly, so the screen follows the HTTP answer.
                    getDeviceData()
                }, Consumer {
                    L.exception(it)
                })

    }

    /**
     * Sends page event 2, the counterpart of the 1 sent by startFlowData, then stops push
     * listening. The Rx flows themselves end at ON_DESTROY.
     */
    private fun stopFlowData() {
        // 发送页面事件
        sendPageEvent(2)

        SweeperManager.get().stopFlowPush()
    }

     /**
      * Wraps the info in a one-item Flowable. updateView runs only when that item is emitted, so
      * nothing changes until something subscribes. The default false leaves the map untouched.
      */
     fun updateFullInfo(fullInfo: SweeperDeviceData, isFromHttp: Boolean = false): Flowable<SweeperDeviceData> {
        return Flowable.just(fullInfo)
                .doOnNext { updateView(fullInfo, isFromHttp) }
    }

    /**
     * OTA updating takes priority over online state, so an updating device shows OtaUpdating even
     * when it is offline. A null info is treated as a network error.
     */
    private fun updateView(fullInfo: SweeperDeviceData?, isFromHttp: Boolean = false) {
        if (fullInfo != null) {
            if (fullInfo.isOTAUpdating) {
                updateStatus(Status.OtaUpdating, fullInfo)
            } else {
                if (fullInfo.isOnline) {
                    updateStatus(Status.Normal, fullInfo, isFromHttp)
                } else {
                    updateStatus(Status.Offline)
                }
            }
        } else {
            L.debug(TAG, "fullInfo--------------->null")
            updateStatus(Status.NetworkError)
        }
    }

    /**
     * skip(1) ignores the first value, so only later changes act: reconnecting refetches device
     * data, and losing the connection shows NoNetwork.
     */
    private fun listenNetwork() {
        StateListenerService.listenNetwork()
                .subscribeOn(Schedulers.newThread())
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .skip(1)
                .subscribe(Consumer {
                    if (it.isConnected) {
                        getDeviceData()
                    } else {
                        updateStatus(Status.NoNetwork)
                    }
                }, Consumer {
                    L.exception(it)
                })
    }

    /**
     * Event type 1 closes the screen, and type 2 reloads the title and the device data; other
     * types are ignored.
     */
    private fun listenEquip() {
        EquipPresenter.get(SweeperConfig.productId)
                .flow()
                .subscribeOn(Schedulers.newThread())
                .bindUntilEvent(life, Lifecycle.Event.ON_DESTROY)
                .filter { event ->
                    event.equip?.id == mCurrentEquip?.id
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    when (it?.type) {
                        1 -> {
                            finish()
                        }
                        2 -> {
                            updateEquip()
                            getDeviceData()
                        }
                    }
                },
                        Consumer {
                            L.exception(it)
                        })
    }

    /**
     * Screen states chosen by updateView, the network listener and the fetch paths; updateStatus
     * lays out each one.
     */
    enum class Status {
        Normal, OtaUpdating, Offline, NoNetwork, NetworkError, Initialized
    }

    /**
     * Synchronized on this activity, so two callers never lay out the screen at the same time.
     * Every status except Normal sets fill_4 on the status bar and action bar; Normal leaves the
     * colours to the map path. A null status changes nothing.
     */
    @Synchronized
    internal fun updateStatus(status: Status?, fullInfo: SweeperDeviceData? = null, isFromHttp: Boolean = false) {
        when (status) {
            Status.Initialized -> {
                StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.fill_4), mTintManager)
                mActionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.fill_4))
                mSetting.visibility = View.VISIBLE
                mSetting.isEnabled = false
                mAutoControlView.visibility = View.VISIBLE
                mAutoControlView.setData(null, mMapController)
                // Initialized uses the small centred load view; the other non-Normal statuses
                // restore the full-size one through resetLoadView.
                setSmallLoadView()
                mLoadView.showLoading(LoadingTipsUtil.getLoadingTip(this))
                mCleanModeLayout.visibility = View.GONE
            }
            Status.Offline -> {
                StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.fill_4), mTintManager)
                mActionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.fill_4))
                mAutoControlView.visibility = View.GONE
                mSetting.visibility = View.VISIBLE
                mSetting.isEnabled = true
                resetLoadView()
                mLoadView.showContent()
                mOfflineView.visibility = View.VISIBLE
                mOTAUpdatingView.visibility = View.GONE
                dismissGuideBanner()
                mCleanModeLayout.visibility = View.GONE
                // Pro devices also fetch the trap map while offline and pass it to the error
                // toast.
                if (SweeperConfig.isPro()) {
                    SweeperManager.get().getTrapMap()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                mErrorToast.setErrorRsp(it)
                            }, Consumer { L.exception(it) })
                }
            }
            Status.NoNetwork, Status.NetworkError -> {
                StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.fill_4), mTintManager)
                mActionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.fill_4))
                mAutoControlView.visibility = View.GONE
                mSetting.visibility = View.VISIBLE
                mSetting.isEnabled = true
                resetLoadView()
                mLoadView.showRetry()
                dismissGuideBanner()
                mCleanModeLayout.visibility = View.GONE
            }
            Status.OtaUpdating -> {
                StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.fill_4), mTintManager)
                mActionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.fill_4))
                mAutoControlView.visibility = View.GONE
                mSetting.visibility = View.GONE
                mSetting.isEnabled = false
                resetLoadView()
                mLoadView.showContent()
                mOfflineView.visibility = View.GONE
                dismissGuideBanner()
                mOTAUpdatingView.visibility = View.VISIBLE
                // Starts the timer-based OTA status check each time this status is applied.
                SweeperManager.get().checkOtaStatusByTimer()
                mCleanModeLayout.visibility = View.GONE
            }
            Status.Normal -> {

                mSetting.visibility = View.VISIBLE
                mSetting.isEnabled = true

                // The guide intro is only made visible here; nothing in this method hides it
                // again.
                if (SweeperStatusUtil.isProtocolVersion2()) {
                    mUserGuideIntro.visibility = View.VISIBLE
                }

                mOfflineView.visibility = View.GONE
                mOTAUpdatingView.visibility = View.GONE
                // Without info, Normal only updates the settings, offline and OTA views.
                if (fullInfo != null) {


                    mAutoControlView.visibility = View.VISIBLE

                    mAutoControlView.setData(fullInfo, mMapController)
                    mSpecialControlHelper.setData(this, fullInfo)
                    mErrorToast.setData(fullInfo.faultType, fullInfo.faultCode)
                    //显示电池
                    mBatteryView.visibility = View.VISIBLE
                    // Battery is shifted down by 100, with a floor of 1. For example, battery 160
                    // shows 60, while 100 or less shows 1.
                    var power = fullInfo.battery - 100
                    mBatteryView.setData(if (power <= 0) 1 else power, fullInfo.chargeStatus == ChargeStatusEnum.Charging)
                    //地图操作入口设置
                    mMapEntryView.setData(fullInfo.mapId, mMemoryMaps, mMaskView)

                    // Only HTTP results set the map URL and switch the page to the transparent map
                    // look. Pushes skip this block, so a pushed state never reloads the map.
                    if (isFromHttp) {
                        // With no map URL, the content is shown with the guide banner instead of a
                        // map.
                        if (TextUtils.isEmpty(fullInfo.mapUrl)) {
                            resetLoadView()
                            mLoadView.showContent()
                            StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent), mTintManager)
                            mFloatView.visibility = View.GONE
                            showGuideBanner()
                        } else {
                            // Failures while setting the map are logged, and the content is still
                            // shown.
                            try {
                                setMapUrlWithRetry(fullInfo.mapUrl!!)
                            } catch (e: Exception) {
                                L.exception(e)
                            }
                            resetLoadView()
                            mLoadView.showContent()
                            StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent), mTintManager)
                            dismissGuideBanner()
                            L.debug("ansen", "地图加载成功----->")
                        }

                        //地图类
                        mLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
                        mActionBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
                        mMapView.visibility = View.VISIBLE
                        // Entering the screen in Zone_Free or Spot_Free also requests that mask's
                        // map.
                        fullInfo.workMode?.let {
                            handleZoneFreeOrSpotFree(it)
                        }

                    }


                    // The float view follows whether a map URL exists, on pushes as well as on
                    // HTTP results.
                    if (!TextUtils.isEmpty(fullInfo.mapUrl)) {
                        mFloatView.visibility = View.VISIBLE
                    } else {
                        mFloatView.visibility = View.GONE
                    }
                    handleSpecialControlWindow(fullInfo)

                    mFloatView.setData(fullInfo, mMemoryMaps, mSpecialControlView)
                    mEventToastHelper.setData(fullInfo)
                    mEventToastPermanentHelper.setData(fullInfo)
                    // handleFetchCleanedData and handleCheckPushError run before mCurrentWorkMode
                    // is replaced below, because both compare the new work mode with the previous
                    // one.
                    handleFetchCleanedData(fullInfo)
                    handleCheckPushError(fullInfo.workMode, fullInfo.faultCode)
                    mOrderToast.setData(mSweeperScheduleData, fullInfo)
                    //当前设备工作状态
                    mCurrentWorkMode = fullInfo.workMode
                    // Only a non-null mode is copied into SweeperManager, so its mWorkMode keeps
                    // the last known mode when the device reports none.
                    mCurrentWorkMode?.let {
                        SweeperManager.get().mWorkMode = it
                    }

                    SweeperManager.get().mFaultCode = fullInfo.faultCode
                    // Runs after mCurrentWorkMode is updated, so the map mode follows the new
                    // state.
                    SwitchMapModeUtil.handleSwitchMapMode(mCurrentWorkMode, mMapController, mSpecialControlView)
                    handleShowCleanMode()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Checks for lost pushes when the mode has changed or earlier error reports are still counted.
     * For example, a repeated Auto_Cleaning with mErrorReportCount 0 skips the check. A null mode
     * skips it too.
     */
    private fun handleCheckPushError(workModeEnum: WorkModeEnum?, faultCode: Int) {
        workModeEnum?.let {
            if (it != mCurrentWorkMode || SweeperManager.get().mErrorReportCount != 0) {
                SweeperManager.get().doCheckPushError(it,faultCode)
            }
        }
    }

     /**
      * Fetches the schedule once: after the first success, later calls return early, and only a
      * ScheduleDataUpdateEvent replaces the cached data.
      */
     fun handleFetchOrderData() {
        if (mSweeperScheduleData != null) {
            return
        }
        SweeperManager.get().getSchedule()
                .observeOn(AndroidSchedulers.mainThread())
                .handleAnyResponse(FetchOrderErrorPredicate)
                .subscribe({
                    mSweeperScheduleData = it
                    mOrderToast.setData(mSweeperScheduleData, SweeperManager.get().mFullInfo)
                }, { L.exception(it) })
    }

    /**
     * Fetches cleaned data only on a change into an idle or recharge mode. Auto_Cleaning to
     * Auto_Free fetches, a repeated Auto_Free does not, and the first update, while
     * mCurrentWorkMode is still null, never does.
     */
    private fun handleFetchCleanedData(fullInfo: SweeperDeviceData) {
        if (mCurrentWorkMode != null && mCurrentWorkMode != fullInfo.workMode) {
            when (fullInfo.workMode) {
                WorkModeEnum.Auto_Free, WorkModeEnum.Side_Free, WorkModeEnum.Mop_Free, WorkModeEnum.Spot_Free,
                WorkModeEnum.Zone_Free, WorkModeEnum.Patrol_Free, WorkModeEnum.Scheme_Free, WorkModeEnum.Recharge -> fetchCleanedData()
                else -> {
                }
            }
        }
    }

    /**
     * Same mode list as handleFetchCleanedData but without the change test, for use from onResume.
     */
    private fun handleFetchCleanedDataDirectly() {
        when (mCurrentWorkMode) {
            WorkModeEnum.Auto_Free, WorkModeEnum.Side_Free, WorkModeEnum.Mop_Free, WorkModeEnum.Spot_Free,
            WorkModeEnum.Zone_Free, WorkModeEnum.Patrol_Free, WorkModeEnum.Scheme_Free, WorkModeEnum.Recharge -> fetchCleanedData()
            else -> {
            }
        }
    }

    /**
     * The fetched map is not used here: the call only triggers the request, and errors are logged.
     * A cached mFullInfo is needed, or the !! throws.
     */
    private fun handleZoneFreeOrSpotFree(workModeEnum: WorkModeEnum) {
        when (workModeEnum) {
            WorkModeEnum.Zone_Free -> {
                SweeperManager.get()
                        .getMap(MapMask.Zone, SweeperManager.get().mFullInfo!!.mapId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                        }, Consumer {
                            L.exception(it)
                        })

            }
            WorkModeEnum.Spot_Free -> {
                SweeperManager.get()
                        .getMap(MapMask.Spot, SweeperManager.get().mFullInfo!!.mapId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                        }, Consumer {
                            L.exception(it)
                        })

            }
            else -> {
            }
        }
    }

     /**
      * Picks the label from mopper, suction and water state. With no mopper, suction Close gives
      * none and anything else gives clean. With a mopper: suction Close and water on gives mop,
      * suction on and water Close gives clean, both on gives clean and mop, and both off gives
      * none. Any other mopType, or no cached info, leaves the result null and hides the label.
      */
     fun handleShowCleanMode() {
        var result: String? = null
        SweeperManager.get().mFullInfo?.let {
            if (it.mopType == MopTypeEnum.Uninstalled.value) {
                if (it.windPower == WindPowerEnum.Close) {
                    result = resources.getString(R.string.sweeper_mode_none)
                } else {
                    result = resources.getString(R.string.sweeper_mode_clean)
                }
            } else if (it.mopType == MopTypeEnum.Installed.value) {
                if (it.windPower == WindPowerEnum.Close) {
                    if (it.waterControl == WaterControlEnum.Close) {
                        result = resources.getString(R.string.sweeper_mode_none)
                    } else {
                        result = resources.getString(R.string.sweeper_mode_mop)
                    }
                } else {
                    if (it.waterControl == WaterControlEnum.Close) {
                        result = resources.getString(R.string.sweeper_mode_clean)
                    } else {
                        result = resources.getString(R.string.sweeper_mode_clean_and_mop)
                    }
                }
            }
        }
        if (TextUtils.isEmpty(result)) {
            mCleanModeLayout.visibility = View.GONE
        } else {
            mCleanModeLayout.visibility = View.VISIBLE
            mCleanMode.text = result
            // The none label is detected by comparing the text with the resource string and is
            // drawn in orange; every other label uses txt_1.
            if (result!!.equals(resources.getString(R.string.sweeper_mode_none))) {
                mCleanMode.setTextColor(ContextCompat.getColor(this, R.color.orange_900T_F07300))
            } else {
                mCleanMode.setTextColor(ContextCompat.getColor(this, R.color.txt_1))
            }
        }

    }

    /**
     * Decides whether the special control view opens or closes for the reported work mode. Spot
     * and Zone modes always open it with fresh data, while Auto modes open it only for room
     * cleaning.
     */
    private fun handleSpecialControlWindow(fullInfo: SweeperDeviceData) {
        when (fullInfo.workMode) {
            WorkModeEnum.Auto_Free,
            WorkModeEnum.Auto_Pause,
            WorkModeEnum.Auto_Cleaning,
            WorkModeEnum.Auto_Breakpoint,
            WorkModeEnum.Auto_Complete_Recharge -> {
                // In Auto modes, room cleaning opens the special control view. Otherwise the view
                // is closed, except when mType is TYPE_FORBIDDEN or manual room mode is active.
                if (SweeperManager.get().mFullInfo?.isRoomCleaningStatus == true) {
                    mSpecialControlView.setData(SweeperManager.get().mFullInfo, mEventToastHelper, mUserGuideHelper, mMapController, mGuideAnimationView)
                    mSpecialControlView.show()
                } else {
                    if (mSpecialControlView.mType != SpecialControlView.TYPE_FORBIDDEN && mSpecialControlView.isShowing && !mSpecialControlView.isManualRoomMode) {
                        mSpecialControlView.dismiss()
                    }
                }

                // While cleaning or recharging mid-clean, a shown TYPE_FORBIDDEN view is closed. At
                // a breakpoint this only happens when the robot is not charging.
                if (fullInfo.workMode == WorkModeEnum.Auto_Cleaning || fullInfo.workMode == WorkModeEnum.Auto_Complete_Recharge) {
                    doJudgeQuitForbiddenMode()

                } else if (fullInfo.workMode == WorkModeEnum.Auto_Breakpoint) {
                    // Reads chargeStatus from the cached mFullInfo, not from the fullInfo
                    // argument.
                    if (SweeperManager.get().mFullInfo!!.chargeStatus != ChargeStatusEnum.Charging) {
                        doJudgeQuitForbiddenMode()
                    }

                }
            }

            WorkModeEnum.Spot_Free,
            WorkModeEnum.Spot_Pause,
            WorkModeEnum.Spot_Cleaning,
            WorkModeEnum.Spot_Complete_Recharge -> {
                mSpecialControlView.setData(SweeperManager.get().mFullInfo!!, mEventToastHelper, mUserGuideHelper, mMapController, mGuideAnimationView)
                mSpecialControlView.show()
            }

            WorkModeEnum.Zone_Breakpoint,
            WorkModeEnum.Zone_Free,
            WorkModeEnum.Zone_Cleaning,
            WorkModeEnum.Zone_Pause,
            WorkModeEnum.Zone_Complete_Recharge -> {
                mSpecialControlView.setData(SweeperManager.get().mFullInfo!!, mEventToastHelper, mUserGuideHelper, mMapController, mGuideAnimationView)
                mSpecialControlView.show()
            }

            // In these modes, active cleaning or a mid-clean recharge closes a shown
            // TYPE_FORBIDDEN view.
            WorkModeEnum.Side_Cleaning, WorkModeEnum.Side_Complete_Recharge,
            WorkModeEnum.Mop_Cleaning, WorkModeEnum.Mop_Complete_Recharge,
            WorkModeEnum.Scheme_Cleaning, WorkModeEnum.Scheme_Complete_Recharge,
            WorkModeEnum.Patrol_Cleaning, WorkModeEnum.Patrol_Complete_Recharge -> {

                doJudgeQuitForbiddenMode()

            }
            // Breakpoints follow the Auto rule: close the TYPE_FORBIDDEN view only when the robot
            // is not charging.
            WorkModeEnum.Side_BreakPoint, WorkModeEnum.Mop_Breakpoint -> {
                if (SweeperManager.get().mFullInfo!!.chargeStatus != ChargeStatusEnum.Charging) {
                    doJudgeQuitForbiddenMode()
                }

            }

            else -> {

            }
        }
    }

    private fun doJudgeQuitForbiddenMode() {
        // This closes the special control view only when mType is TYPE_FORBIDDEN and it is showing.
        // Other types stay open.
        if (mSpecialControlView.mType == SpecialControlView.TYPE_FORBIDDEN && mSpecialControlView.isShowing) {
            mSpecialControlView.dismiss()
        }
    }

    /**
     * Makes the load view 250dp tall and centred; used only for Initialized.
     */
    private fun setSmallLoadView() {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(250))
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        mLoadView.layoutParams = params
    }

    /**
     * Makes the load view full size under the action bar; restored by every other non-Normal
     * status.
     */
    private fun resetLoadView() {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.BELOW, R.id.action_bar)
        mLoadView.layoutParams = params
    }

    /**
     * Delivered on the main thread; the cached schedule is replaced and the order toast is redrawn
     * with the current full info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSchduleDataUpdate(scheduleDataUpdateEvent: ScheduleDataUpdateEvent) {
        mSweeperScheduleData = scheduleDataUpdateEvent.sweeperScheduleData
        mOrderToast.setData(mSweeperScheduleData, SweeperManager.get().mFullInfo)

    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread; a factory reset
     * closes the screen.
     */
    @Subscribe
     fun onRestoreFactory(restoreFactoryEvent: RestoreFactoryEvent) {
        finish()
    }

    /**
     * A mapId of -1 triggers a full refetch. Any other id updates the map entry and the cached
     * mapId without a fetch; for example, mapId 5 sets mFullInfo.mapId to 5 when info is cached.
     */
    @Subscribe
    fun onRefreshMemoryMapList(refreshMemoryMapListEvent: RefreshMemoryMapListEvent) {
        if (refreshMemoryMapListEvent.mapId != -1L) {
            mMapEntryView.setData(refreshMemoryMapListEvent.mapId, mMemoryMaps, mMaskView)
            SweeperManager.get().mFullInfo?.let { it.mapId = refreshMemoryMapListEvent.mapId }
        } else {
            getDeviceData()
        }
    }

    /**
     * Fills mCurrentEquip and the title. A non-empty alias takes priority over the name, so an
     * empty alias falls back to the name.
     */
    private fun updateEquip() {
        SweeperManager.get().focusEquip
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    mCurrentEquip = it
                    mTitle.text = if (!it.alias.isNullOrEmpty()) it.alias else it.name
                }, Consumer {
                    L.exception(it)
                })
    }

    /**
     * The event type is passed to PageEventMapper; the result is ignored, and errors are logged.
     */
    private fun sendPageEvent(eventType: Int) {
        SweeperManager.get().focusEquip
                .toObservable()
                .subscribeOn(Schedulers.io())
                .flatMap(PageEventMapper(eventType))
                .subscribe(Consumer {
                }, Consumer { L.exception(it) })
    }

    /**
     * The cached map URL is written first, even when null, so a null push clears it. In that case
     * the drawn map and the banner are left as they are.
     */
    private fun updateMap(pushMap: SweeperPushMap) {
        val mapUrl = pushMap.mapUrl
        SweeperManager.get().mFullInfo?.let { it.mapUrl = mapUrl }
        if (mapUrl == null) {
            return
        }
        dismissGuideBanner()
        // Passes false here, where setMapUrlWithRetry passes true, along with an empty retry
        // action. After loading, only Auto modes refresh the special control view, float view, map
        // mode and toasts; other modes only get isRoomCleaningStatus updated.
        mMapController.setMapUrl(mapUrl, false, {
            mMapErrorView.visibility = View.GONE
            SweeperManager.get().mFullInfo?.let {
                var roomClean = mMapController.getCleaningRoomIdList()
                it.isRoomCleaningStatus = roomClean != null && !roomClean.isEmpty() && it.cleanSchemeId == 0L
            }

            L.debug("HomeActivity", "isRoomCleaningStatus--2--->${SweeperManager.get().mFullInfo?.isRoomCleaningStatus}")
            SweeperManager.get().mFullInfo?.workMode?.let {
                when (it) {
                    WorkModeEnum.Auto_Free,
                    WorkModeEnum.Auto_Pause,
                    WorkModeEnum.Auto_Cleaning,
                    WorkModeEnum.Auto_Breakpoint,
                    WorkModeEnum.Auto_Complete_Recharge -> {
                        handleSpecialControlWindow(SweeperManager.get().mFullInfo!!)
                        mFloatView.setData(SweeperManager.get().mFullInfo,mMemoryMaps,mSpecialControlView)
                        SwitchMapModeUtil.handleSwitchMapMode(mCurrentWorkMode, mMapController, mSpecialControlView)
                        mEventToastHelper.setData(SweeperManager.get().mFullInfo!!)
                        mEventToastPermanentHelper.setData(SweeperManager.get().mFullInfo!!)
                    }
                    else -> {
                    }
                }
            }

        }, {})
    }

    /**
     * Track pushes without a position are ignored.
     */
    private fun updateHistory(pushHistory: SweeperPushHistory) {
        val position = pushHistory.position
        if (position != null) {
            mMapController.setHistory(position)
        }
    }

    /**
     * Shows the settings red dot when ConsumableExpiryCheck maps the response to true and hides it
     * on false; errors leave it unchanged.
     */
    private fun updateConsumable() {
        SweeperManager.get().getConsumableInfo()
                .handleAnyResponse(ServerExceptionFilter)
                .map(ConsumableExpiryCheck)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    mSettingRedPoint.visibility = if (it) View.VISIBLE else View.GONE
                }, Consumer { L.exception(it) })
    }

     /**
      * Restarts cleaning in the current control family only if the mode saved before forbidden
      * mode was Auto, Side or Mop cleaning. It returns at once when no full info is cached.
      */
     fun revertClean() {
        val fullInfo = SweeperManager.get().mFullInfo ?: return
        val modeControlType = getCurrentModeControlType()

        when (mLastForbiddenMode) {
            WorkModeEnum.Auto_Cleaning, WorkModeEnum.Side_Cleaning, WorkModeEnum.Mop_Cleaning -> {
                SweeperManager.get().setWorkModeWithoutCallback(this, modeControlType, ModeControlValueEnum.Start)
            }
            else -> {
            }
        }
    }

    /**
     * Returns early when the banner is already visible. Otherwise it loads the product config and
     * sets up a two-page banner without looping or autoplay, tied to this activity's lifecycle,
     * with the indicator 32dp from the bottom.
     */
    private fun showGuideBanner() {
        if (mGuideBanner.visibility == View.VISIBLE) {
            return
        }
        SweeperManager.get().getProductConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { productConfig ->
                    with(mGuideBanner) {
                        setCanLoop(false)
                        setAutoPlay(false)
                        setLifecycleRegistry(this@HomeActivity.lifecycle)
                        setIndicatorMargin(0, 0, 0, getDp(32))
                        setAdapter(GuideBannerAdapter(this@HomeActivity, productConfig))
                        create(listOf(0, 1))
                        visibility = View.VISIBLE
                    }
                }, Consumer {
                    L.exception(it)
                })
    }

    /**
     * Only the visibility changes here; showGuideBanner sets the adapter and pages again the next
     * time it shows the banner.
     */
    private fun dismissGuideBanner() {
        mGuideBanner.visibility = View.GONE
    }


}

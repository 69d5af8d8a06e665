/*
 * Base screen that adds its own lifecycle registry, a main-thread coroutine scope, status bar
 * setup, a runtime permission flow and shared loading and alert overlays on top of the parent
 * activity. Each lifecycle callback calls super first and then forwards the matching event into
 * mLifecycleRegistry, which is exposed through life and getLife. Permission requests go through
 * requestPermissionIfNotExist, which keeps the caller's params in mParams.
 * onRequestPermissionsResult later routes the outcome to requestPermissionFailBack or to
 * requestPermissionSuccessBack with those params. The loading dialog and the alert toast are
 * created lazily on first use and then reused for the activity's lifetime.
 */
package com.netease.intelligent.base.framework.base

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import code.solution.base.BaseApplication
import code.solution.widget.dialog.FlyAlertItem
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.R
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.RomUtils
import com.netease.intelligent.base.util.StatusBarUtils
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.xiaomi.XMUtil
import com.netease.intelligent.base.widget.Alert
import com.netease.intelligent.base.widget.dialog.LoadingDialog
import com.netease.intelligent.base.widget.toast.ToastExt
import com.netease.intelligent.base.widget.toast.ToastInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * Delegating CoroutineScope to MainScope() makes launch calls in subclasses run on the main
 * dispatcher until onDestroy cancels the scope.
 */
abstract class BaseActivity : code.solution.base.BaseActivity(), CoroutineScope by MainScope() {
    companion object {

        /**
         * Shared by requestPermissionIfNotExist and onRequestPermissionsResult; results that carry
         * any other request code get no handling here beyond super.
         */
        private const val REQUEST_PERMISSION_RESULT = 1024
        //存储权限类型与用户提示信息的映射
        protected val sTipMap: MutableMap<String, String>
        var sNeedClearCookie: Boolean = false

        /**
         * Both location permissions map to the same label, so requestPermissionFailBack's
         * duplicate check shows that label once when both are denied.
         */
        init {
            sTipMap = HashMap()
            sTipMap[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] = "存储空间"
            sTipMap[android.Manifest.permission.CAMERA] = "相机"
            sTipMap[android.Manifest.permission.ACCESS_COARSE_LOCATION] = "定位设备"
            sTipMap[android.Manifest.permission.ACCESS_FINE_LOCATION] = "定位设备"
        }
    }

    private lateinit var mAlertView: Alert

    private lateinit var mAlertToast: ToastInterface

    /**
     * Set only by requestPermissionIfNotExist on API 23 and above, and handed to
     * requestPermissionSuccessBack when the system result arrives; a later request overwrites it.
     */
    private var mParams: Any? = null

    private var mPrgDialog: LoadingDialog? = null

    /**
     * Starts true and is toggled by disablePush and resumePush; canPush reads it.
     */
    private var mCanPush: Boolean = true

    /**
     * The getter reads mLifecycleRegistry when called, and that field is initialised after this
     * object, so getLifecycle returns the registry only once construction has finished.
     */
    private val mLifecycleOwner: LifecycleOwner = object: LifecycleOwner{
        override fun getLifecycle(): Lifecycle {
            return mLifecycleRegistry
        }
    }

    /**
     * JvmName keeps this getter's JVM name apart from the explicit getLife() below; Java callers
     * see it as lifeOwner().
     */
    @get:JvmName("lifeOwner")
    val life: LifecycleOwner
        get() {
            return mLifecycleOwner
        }

    fun getLife(): LifecycleOwner = life

    /**
     * Driven only by dispatchLifecycle, so observers receive each event after the parent activity
     * has handled that callback.
     */
    private val mLifecycleRegistry = LifecycleRegistry(mLifecycleOwner)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatchLifecycle(Lifecycle.Event.ON_CREATE)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
    }

    override fun onStart() {
        super.onStart()
        dispatchLifecycle(Lifecycle.Event.ON_START)
        // Runs on every onStart, so the window flag changes are reapplied each time the screen
        // becomes visible again.
        initStatusBarHeight()
    }

    override fun onResume() {
        super.onResume()
        dispatchLifecycle(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        dispatchLifecycle(Lifecycle.Event.ON_PAUSE)
    }
    override fun onStop() {
        super.onStop()
        dispatchLifecycle(Lifecycle.Event.ON_STOP)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Coroutines started in this screen's scope end with it.
        cancel()
        // Coroutines are cancelled first, then observers get ON_DESTROY, and only then is the
        // loading dialog dismissed.
        dispatchLifecycle(Lifecycle.Event.ON_DESTROY)
        hideLoadingMask()
    }

    private fun dispatchLifecycle(ev: Lifecycle.Event) {
        mLifecycleRegistry.handleLifecycleEvent(ev)
    }

    private fun initStatusBarHeight() {
        var fullScreen = false
        val flags = window.attributes.flags
        // Any one of the fullscreen, translucent navigation or translucent status flags counts as
        // full screen; a theme with only FLAG_TRANSLUCENT_STATUS is switched to a transparent,
        // app-drawn bar with the layout extending behind it.
        if (flags and WindowManager.LayoutParams.FLAG_FULLSCREEN > 0 || flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION > 0 || flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS > 0) {
            fullScreen = true
        }
        if (fullScreen) {
            // statusBarColor and navigationBarColor below take effect only with this flag set and
            // the translucent flags cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // MIUI versions below 9 also get the vendor light-mode call through
                // StatusBarUtils, in addition to the standard flag.
                if (RomUtils.isMIUI() && RomUtils.getMIUIVersion() < 9) {
                    StatusBarUtils.setMIUIStatusBarLightMode(window, true)
                }
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // ORs into the flags set above so the light status bar and fullscreen layout flags
                // are kept.
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
        // Measures only when UIUtils has no status bar height yet and the window is not full
        // screen.
        if (!UIUtils.getSHasInitStatusBar() && !fullScreen) {
            val view = findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)?.getChildAt(0)
            // The pre-draw listener fires after layout has given the root view its height;
            // returning true lets the frame draw. Removal is posted, so calculateStatusBar can run
            // again on a pre-draw that happens before the posted removal.
            view?.viewTreeObserver?.addOnPreDrawListener(object: ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    view?.let {
                        calculateStatusBar()
                        it.post( Runnable{
                            it.viewTreeObserver?.removeOnPreDrawListener(this)
                        })
                    }
                    return true
                }
            })
        }
    }

    /**
     * Passes the display height, the status bar height from UIUtils and the first content child's
     * height (0 when there is no child) to UIUtils.initStatusBarHeight.
     */
    internal fun calculateStatusBar() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenHeight = dm.heightPixels
        val statusBarHeight = UIUtils.calculateStatusBar()
        val contentView = findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
        val contentHeight = contentView?.getChildAt(0)?.height ?: 0
        UIUtils.initStatusBarHeight(statusBarHeight, contentHeight, screenHeight)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        L.verbose("onRequestPermissionsResult, requestCode:$requestCode, permissions:${GsonUtil.getGson().toJson(permissions)}, grantResults:${GsonUtil.getGson().toJson(grantResults)}")

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_PERMISSION_RESULT) {
            val failedIntent: MutableList<String> = ArrayList()
            // permissions and grantResults are parallel arrays. If both are empty, the request was
            // interrupted and counts as denied.
            if (grantResults.isEmpty()) {
                requestPermissionFailBack(permissions)
                return
            }
            // Collects each denied permission by index; for example, permissions [CAMERA,
            // WRITE_EXTERNAL_STORAGE] with results [GRANTED, DENIED] give failedIntent
            // [WRITE_EXTERNAL_STORAGE].
            for (i in grantResults.indices) {
                if (PackageManager.PERMISSION_DENIED == grantResults[i]) {
                    failedIntent.add(permissions[i])
                }
            }
            if (failedIntent.size > 0) {
                requestPermissionFailBack(failedIntent.toTypedArray())
            } else {
                // Reached only when every result is granted; the params are the ones stored in
                // mParams at request time.
                requestPermissionSuccessBack(mParams)
            }
        }
    }

    /**
     * Joins the labels from sTipMap with 、 in input order, skipping unmapped permissions and
     * labels already present. For example, [ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CAMERA]
     * yields 定位设备、相机. No dialog is shown when nothing maps.
     */
    open fun requestPermissionFailBack(action: Array<out String>?) {
        if (action == null || action.isEmpty()) {
            return
        }
        var tip = ""
        for (i in action.indices) {
            if (!sTipMap.containsKey(action[i])) {
                continue
            }
            // On the first pass tip is empty, so split returns a single empty string that matches
            // no label.
            if (tip.split("、").contains(sTipMap[action[i]])) {
                continue
            }
            if (tip != "") {
                tip += "、"
            }
            tip += sTipMap[action[i]]
        }
        if (tip == "") {
            return
        }
        val message = "未取得你的$tip" + "使用权限，此功能无法使用。请到设置-应用-" +
                BaseApplication.getContext().getString(R.string.intelligent_app_name) + "-权限中开启。"
        val item = FlyAlertItem()
        item.alertTitle = message
        item.okText = "去设置"
        item.cancelText = "取消"
        // OK opens the permission settings; cancel shows a toast naming the same permissions.
        item.setOnOkHandler { openPermissionSetting() }
        item.setOnCancel {
            val context = BaseApplication.getContext()
            UIUtils.showToast(
                context, "需在手机设置中打开" + BaseApplication.getContext().getString(R.string.intelligent_app_name) +
                        "的" + tip + "权限。"
            )
        }
        FlyDialog.showCommonAlertDialog(item)
    }

    /**
     * On MIUI the vendor permission editor is opened for this package; elsewhere the general
     * application settings list is opened.
     */
    protected fun openPermissionSetting() {
        if (XMUtil.isMIUI()) {
            val intent = Intent()
            intent.action = "miui.intent.action.APP_PERM_EDITOR"
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.putExtra("extra_pkgname", packageName)
            startActivity(intent)
        } else {
            val intent = Intent(Settings.ACTION_APPLICATION_SETTINGS)
            startActivity(intent)
        }
    }

    /**
     * Default does nothing; it is called either at once or after the system result, with the
     * caller's params.
     */
    open fun requestPermissionSuccessBack(callBackParams : Any?) {

    }

    fun checkPermission(permission: String) : Boolean {
        return ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissionIfNotExist(permission : Array<String>, params : Any?) {
        L.verbose("requestPermissionIfNotExist, permistion:${GsonUtil.getGson().toJson(permission)}, params:${GsonUtil.getGson().toJson(permission)}")

        // Below API 23 permissions are granted at install, so success fires immediately and
        // mParams is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            requestPermissionSuccessBack(params)
            return
        }

        mParams = params

        val requestPermistions = ArrayList<String>()
        for (i in permission.indices) {
            if (!checkPermission(permission[i])) {
                requestPermistions.add(permission[i])
            }
        }
        if (requestPermistions.size > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(requestPermistions.toTypedArray(), REQUEST_PERMISSION_RESULT)
            } else {
                requestPermissionSuccessBack(params)
            }
            return
        }

        // Every permission is already granted, so success fires synchronously without showing a
        // system dialog.
        requestPermissionSuccessBack(params)
    }

    fun showLoadingMask() {
        showLoadingMask(null, true)
    }

    fun showLoadingMask(messageId: Int, isCancelable: Boolean = true) {
        // getString runs on the caller's thread, before the hop to the UI thread.
        showLoadingMask(getString(messageId), isCancelable)
    }

    /**
     * Returns when the parent's isValid is false. On each call the message and cancelable flag are
     * updated, but show and startAnimation run only if the dialog is not already showing, so
     * repeated calls just change the text.
     */
    fun showLoadingMask(message: String? = null, isCancelable: Boolean = true) {
        if (!isValid) {
            return
        }
        runOnUiThread {
            ensureProgressDialog()
            mPrgDialog!!.setMessage(message)
            mPrgDialog!!.setCancelable(isCancelable)
            if (!mPrgDialog!!.isShowing) {
                mPrgDialog!!.show()
                mPrgDialog!!.startAnimation()
            }
        }
    }

    /**
     * Synchronized on the activity, so concurrent first calls from showLoadingMask and
     * setLoadingListenter create a single dialog.
     */
    @Synchronized
    private fun ensureProgressDialog() {
        if (mPrgDialog == null) {
            mPrgDialog = LoadingDialog(this)
        }
    }

    /**
     * Does nothing if the dialog was never created; exceptions thrown by dismiss are logged rather
     * than rethrown.
     */
    fun hideLoadingMask() {
        try {
            mPrgDialog?.dismiss()
        } catch (ex: Exception) {
            L.exception(ex)
        }
    }

    fun showSuccMask(messageId: Int) {
        showSuccMask(getString(messageId))
    }

    fun showSuccMask(message: String?) {
        showAlertMask(R.drawable.ic_success_mask, message)
    }

    fun showFailMask(messageId: Int) {
        showFailMask(getString(messageId))
    }

    fun showFailMask(message: String) {
        showAlertMask(R.drawable.ic_fail_mask, message)
    }

    fun showAlertMask(messageId: Int) {
        showAlertMask(getString(messageId))
    }

    fun showAlertMask(message: String?) {
        showAlertMask(R.drawable.ic_alert_mask, message)
    }

    /**
     * Every success, fail and alert variant ends here; the single shared toast is reused, so a new
     * call replaces the icon and message.
     */
    fun showAlertMask(icon: Int, message: String?) {
        runOnUiThread {
            ensureAlert()

            mAlertView.setImage(icon)
            mAlertView.setMessage(message)
            mAlertToast.show()
        }
    }

    /**
     * ensureAlert runs first so that cancel has a toast to act on even if nothing was shown;
     * unlike the show methods, this does not switch to the UI thread.
     */
    open fun hideAlertMask() {
        ensureAlert()
        mAlertToast.cancel()
    }

    /**
     * Creates the dialog ahead of time so a listener can be attached before the first show; the
     * listener stays set across later shows.
     */
    fun setLoadingListenter(l: DialogInterface.OnCancelListener) {
        ensureProgressDialog()
        mPrgDialog!!.setOnCancelListener(l)
    }

    fun canPush(): Boolean {
        return mCanPush
    }

    fun disablePush() {
        mCanPush = false
    }

    fun resumePush() {
        mCanPush = true
    }

    @Synchronized
    private fun ensureAlert() {
        if (!this::mAlertView.isInitialized) {
            // Built with the application context; tapping the view hides the alert toast.
            mAlertView = Alert(applicationContext)
            mAlertView.setOnClickListener { hideAlertMask() }
        }
        if (!this::mAlertToast.isInitialized) {
            // The toast is configured only once, centered and with a short duration, and it
            // carries the shared Alert view.
            mAlertToast = ToastExt.makeToast()
            mAlertToast.view = mAlertView
            mAlertToast.setGravity(Gravity.CENTER, 0, 0)
            mAlertToast.duration = Toast.LENGTH_SHORT
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}

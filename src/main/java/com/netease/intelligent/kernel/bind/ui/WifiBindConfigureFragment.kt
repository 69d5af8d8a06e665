/*
 * Lets the user choose a Wi-Fi network and password before a device's network configuration
 * starts, then hands that choice to the host WifiBindActivity. On first visibility it loads the
 * saved home Wi-Fi list, newest first, and only then wires up views and listeners. Wi-Fi on/off
 * events either refresh the connected network or hide the inputs. The chosen network is kept in
 * mWifiInfo and any matching saved entry in mSavedWifi; updateWifiInfo derives the shown SSID and
 * prefilled password from both, and checkInput validates them. Several paths cast the host
 * activity to WifiBindActivity directly, so another host would throw.
 */
package com.netease.intelligent.kernel.bind.ui

import android.content.Intent
import android.net.wifi.WifiInfo
import android.os.Build
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.base.util.WifiHelper
import com.netease.intelligent.base.util.WifiHelper.Security
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.util.setEnableWithChild
import com.netease.intelligent.base.util.setSelectedWithChild
import com.netease.intelligent.base.widget.Notify
import com.netease.intelligent.base.widget.PasswordVisibleButton
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.bind.model.EnterProcessEvent
import com.netease.intelligent.kernel.store.entry.HomeWifi
import com.netease.intelligent.kernel.store.homewifi.HomeWifiManager
import com.netease.intelligent.util.ciphers.Aes
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers

import org.greenrobot.eventbus.EventBus

class WifiBindConfigureFragment : BaseFragment() {

    private val mContainer: View by bindView(R.id.container)
    private val mTitle: TextView by bindView(R.id.title)
    private val mSubTitle: TextView by bindView(R.id.sub_title)
    private val mSsidLL: LinearLayout by bindView(R.id.ll_ssid)
    internal val mSsidTV: TextView by bindView(R.id.tv_ssid)
    private val mSsidArrow: ImageView by bindView(R.id.ssid_arrow)
    private val mPasswordET: AppCompatEditText by bindView(R.id.et_password)
    private val mPasswordVisibleBtn: PasswordVisibleButton by bindView(R.id.btn_password_visible)
    private val mNextBtn: Button by bindView(R.id.btn_next)
    internal val mRememberPassword: LinearLayout by bindView(R.id.remember_password)

    /**
     * 只允许ssid为ascii可见字符的wifi
     */
    private val onlyAsciiAp: Boolean by lazy {
        // Read once from the fragment arguments; missing arguments or a missing key both give
        // false, so ASCII filtering is off by default.
        arguments?.getBoolean(KEY_ONLY_ASCII_WIFI, false) ?: false
    }

    /**
     * Network currently chosen, read either from the live connection in getConnectedWifiInfo or
     * from the selection dialog; it stays null until one of those runs.
     */
    internal var mWifiInfo: UsefulWifiInfo? = null
    /**
     * Saved entry matching the shown SSID, recomputed by updateWifiInfo; when set, its decrypted
     * password prefills the field and can satisfy checkInput on its own.
     */
    private var mSavedWifi: HomeWifi? = null
    /**
     * Sorted by updateTime descending in onFirstVisible, so firstOrNull yields the most recently
     * updated entry; it stays null if loading failed.
     */
    internal var mSavedHomeWifiList: MutableList<HomeWifi>? = null
    private var mNotifyWifiDisable: Notify? = null
    internal val mWifiHelper = WifiHelper()

    /**
     * Becomes true once a permission callback has run; onVisibleFromCache refreshes the connected
     * network only after that.
     */
    private var permissionGranted = false

    private val mNotifySpace: View by bindView(R.id.notify_space)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.kernel_fragment_bind_configure, container, false)
    }

    override fun onFirstVisible() {
        // doFinally runs after the subscriber's callback, so the sorted list is already set when
        // init reads it, and init still runs when the load fails.
        HomeWifiManager.get().doFinally {
            init()
        }.subscribe {
            if (it.isOk()) {
                mSavedHomeWifiList = it.result?.list?.sortedByDescending { it.updateTime }?.toMutableList()
            }
        }
    }

    private fun init() {
        activity?.also {
            // Tapping the wifi-disabled notice tries to switch Wi-Fi on; without an activity no
            // notice is built and the later show/dismiss calls do nothing.
            mNotifyWifiDisable = Notify.Builder(it)
                .setMessage(R.string.kernel_bind_configure_wifi_disable)
                .setType(Notify.Type.Fail)
                .setOnClickListener {
                    openWifi()
                }
                .build()
        }

        mPasswordVisibleBtn.setup(mPasswordET)
        // Every edit re-evaluates whether the next button is enabled.
        mPasswordET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mPasswordVisibleBtn.setIsVisible(true)
        //WIFI状态改变
        StateListenerService
            .listenWifi()
            .bindToLifecycle(life)
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                // Events are dropped once the fragment is no longer valid or the host has left its
                // configure step.
                isValid && (activity as WifiBindActivity).isConfigure()
            }
            .subscribe({
                // The permission-gated refresh may finish later, so updateWifiInfo also runs at
                // once with the current mWifiInfo.
                if (it.isEnable) {
                    getConnectedWifiInfo()
                    updateWifiInfo()
                } else {
                    updateWifiDisable()
                }
            }, L::exception)

        mSsidLL.setOnClickListener {
            selectWifi()
        }

        mNextBtn.setOnClickListener {

            // Wi-Fi state is read fresh at click time rather than taken from the last event; when
            // Wi-Fi is off the click only tries to enable it.
            StateListenerService.getWifi()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isEnable) {
                        // checkInput runs with alerts first, so verifyWifi is reached only when
                        // the input is already valid.
                        if (checkInput() && verifyWifi(it.wifiInfo)) {
                            nextStep()
                        }
                    } else {
                        openWifi()
                    }
                }, L::exception)
        }

        mRememberPassword.setOnClickListener {
            mRememberPassword.setSelectedWithChild(it.isSelected.not())
            // Unticking deletes the saved entry for the shown SSID, and it leaves the local list
            // only after an ok result.
            if (mRememberPassword.isSelected.not()) {
                val reomve = findSavedHomeWifi(mSsidTV.text.toString(), mSavedHomeWifiList)
                if (reomve != null) {
                    HomeWifiManager.remove(reomve.id)
                        .filter { it.isOk() }
                        .subscribe {
                            mSavedHomeWifiList?.remove(reomve)
                        }
                }
            }
        }

        val activity = activity as WifiBindActivity
        // When mIsBind is false the flow only configures the network, so the button text changes.
        if (!activity.mIsBind) {
            //只配网不绑定
            mNextBtn.setText(R.string.kernel_bind_configure_config_net_button)
        }

        updateButtonStatus()

        if (onlyAsciiAp) {
            mSubTitle.text = getString(R.string.kernel_bind_configure_desc_only_ascii)
        } else {
            mSubTitle.text = getString(R.string.kernel_bind_configure_desc)
        }
    }

    /**
     * Uses checkInput without alerts so typing never pops messages; the ASCII rule in checkInput
     * is skipped here, so the button can be enabled while a click is still rejected.
     */
    private fun updateButtonStatus() {
        mNextBtn.isEnabled = checkInput(false)
    }

    /**
     * 更新当前wifi
     * 如果是2.4g优先添加
     * 5g则清空密码
     */
    private fun getConnectedWifiInfo() {
        // Runs only after the host grants its permission. A null connection or the "<unknown
        // ssid>" value keeps the previous mWifiInfo and just refreshes the views; otherwise
        // mWifiInfo is rebuilt from the connection.
        activity?.also { activity ->
            if (activity is WifiBindActivity) {
                activity.requestPermission {
                    permissionGranted = true
                    if (mWifiHelper.wifiEnable) {
                        val connectionWifiInfo = mWifiHelper.getConnectionWifiInfo()
                        if (connectionWifiInfo == null) {
                            updateWifiInfo()
                        } else {
                            //复制connectionWifiInfo里面的内容
                            //获取本地的连接Wi-Fi
                            var connectSSID = connectionWifiInfo.ssid
                            if (connectSSID == "<unknown ssid>") {
                                updateWifiInfo()
                            } else {
                                // fixSsid normalises the raw SSID before it is compared with saved
                                // entries.
                                connectSSID = mWifiHelper.fixSsid(connectSSID)
                                //获取wifi频率
                                var frequency: Int? = null
                                // Frequency is only read from API 21; a null frequency later makes
                                // updateSsid accept the SSID without a band check.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    frequency = connectionWifiInfo.frequency
                                }
                                val bssid = connectionWifiInfo.bssid
                                val capabilities = null
                                // Security is derived from the connection info alone; scan
                                // capabilities are unknown here, so capabilities stays null.
                                val security = mWifiHelper.getSecurity(null, connectionWifiInfo, null)
                                mWifiInfo = UsefulWifiInfo(bssid, connectSSID, frequency, capabilities, security)
                                updateWifiInfo()
                            }
                        }
                    } else {
                        updateWifiDisable()
                    }
                }
            }
        }
    }

    /**
     * Shows the SSID and password for the current choice and re-enables the inputs, then
     * re-evaluates the next button.
     */
    internal fun updateWifiInfo() {
        val wifiInfo = mWifiInfo

        //查看是否有当前wifi或者已经保存的wifi密码
        val oldText = mSsidTV.text

        // Order of precedence: a saved entry matching the current SSID; then the current SSID if
        // its band is unknown or 2.4 GHz; a 5 GHz network clears the field; with no SSID, a Tuya
        // host outside "ap" mode clears it, and any other host falls back to the newest saved
        // entry. Example: connected to a 5 GHz network with no saved entry gives a blank SSID, so
        // checkInput then prompts for an SSID.
        fun updateSsid() {
            // 有保存过，用保存的
            mSavedWifi = findSavedHomeWifi(wifiInfo?.ssid, mSavedHomeWifiList)
            if (mSavedWifi != null) {
                mSsidTV.text = mSavedWifi?.ssid
            } else if (wifiInfo != null && wifiInfo.ssid.isNotBlank()) {
                val frequency = wifiInfo.frequency
                if (frequency == null) {
                    //没有频率信息
                    mSsidTV.text = wifiInfo.ssid
                } else if (WifiHelper.is24GHz(frequency)) {
                    //当前连接的是2.4Gwifi，使用当前wifi
                    mSsidTV.text = wifiInfo.ssid
                } else {
                    //当前wifi是5g，清空
                    mSsidTV.text = null
                }
            } else {
                val activity = activity
                if (activity is WifiBindActivity && activity.isTuya() && activity.mWifiConfigMode != "ap") {
                    mSsidTV.text = null
                } else {
                    //使用最近保存的wifi
                    mSavedWifi = mSavedHomeWifiList?.firstOrNull()
                    mSsidTV.text = mSavedWifi?.ssid
                }
            }
        }

        updateSsid()

        val ssid = mSsidTV.text
        // The password is cleared only when the shown SSID changed, so a typed password survives a
        // refresh that yields the same network.
        if (oldText.toString() != ssid.toString()) {
            //如果与之前的最新收到的不一样，说明获取到的是新的，而不是读取了之前的缓存
            clearWifiPassword()
        }
        // The saved password is filled in after the clearing step; a failed decryption gives an
        // empty field.
        if (mSavedWifi != null) {
            mRememberPassword.isSelected = true
            var aesWord = mSavedWifi?.pwd ?: ""

            //解密保存的密码
            aesWord = Aes.aesDecrypt(aesWord) ?: ""

            mPasswordET.setText(aesWord)
        } else {
            mRememberPassword.isSelected = false
        }
        mContainer.setEnableWithChild(true)
        mSsidTV.visibility = View.VISIBLE
        mSsidArrow.visibility = View.VISIBLE
        mPasswordET.visibility = View.VISIBLE
        mPasswordVisibleBtn.visibility = View.VISIBLE
        updateButtonStatus()

        // Posted like updateWifiDisable's show, so whichever of the two runs last decides whether
        // the notice is visible.
        mTitle.post {
            mNotifyWifiDisable?.dismiss()
            mNotifySpace.visibility = View.GONE
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the layout space while the inputs are hidden and disabled.
     */
    private fun updateWifiDisable() {
        mContainer.setEnableWithChild(false)
        mSsidTV.visibility = View.INVISIBLE
        mSsidArrow.visibility = View.INVISIBLE
        mPasswordET.visibility = View.INVISIBLE
        mPasswordVisibleBtn.visibility = View.INVISIBLE
        mTitle.post {
            mNotifyWifiDisable?.show()
            mNotifySpace.visibility = View.VISIBLE
        }
    }

    private fun selectWifi() {
        showSelectWifiDialog()
    }

    /**
     * Created once and reused; its callback turns a picked network into mWifiInfo, with security
     * derived from the scan capabilities.
     */
    private var mBindSelectWifiDialog: WifiBindSelectWifiDialog? = null
    private fun showSelectWifiDialog() {
        activity?.also { activity ->
            if (activity is WifiBindActivity) {
                activity.requestPermission {
                    this@WifiBindConfigureFragment.activity?.also { act ->
                        if (mBindSelectWifiDialog == null) {
                            mBindSelectWifiDialog = WifiBindSelectWifiDialog(act) { bssid, ssid, frequency, capabilities ->
                                mWifiInfo = UsefulWifiInfo(bssid, ssid, frequency, capabilities, mWifiHelper.getSecurity(null, null, capabilities))
                                updateWifiInfo()
                            }
                        }
                        // A missing frequency is passed as 0; only a 2.4 GHz current network is
                        // preselected in the dialog.
                        val wifiFrequency = mWifiInfo?.frequency ?: 0
                        if (WifiHelper.is24GHz(wifiFrequency)) {
                            mBindSelectWifiDialog!!.setCurrentSsid(mWifiInfo?.ssid)
                        } else {
                            mBindSelectWifiDialog!!.setCurrentSsid(null)
                        }
                        mBindSelectWifiDialog!!.setSavedHomeWifiList(mSavedHomeWifiList)
                        mBindSelectWifiDialog!!.show()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reused dialog is released together with the fragment.
        mBindSelectWifiDialog?.destroy()
    }

    /**
     * capabilities is null when the info comes from the live connection rather than from a scan.
     */
    internal class UsefulWifiInfo(val bssid: String, val ssid: String, val frequency: Int?, val capabilities: String?, val security: Security)

    internal fun openWifi() {
        mWifiHelper.setWifiEnable(true)
    }

    /**
     * A saved entry whose SSID equals the shown text and whose decrypted password equals the field
     * passes at once, skipping the band, ASCII and password checks. Otherwise mWifiInfo and a
     * non-empty SSID are required, and the 5 GHz rejection applies only when no saved entry is
     * set.
     */
    private fun checkInput(showAlert: Boolean = true): Boolean {
        //检查是否是已缓存wifi
        if (mSavedWifi != null && mSavedWifi!!.ssid == mSsidTV.text) {
            val aesWord = mSavedWifi?.pwd ?: ""
            if (Aes.aesDecrypt(aesWord) == mPasswordET.text.toString()) {
                return true
            }
        }
        //检查wifiInfo是否有效
        val wifiInfo = mWifiInfo
        if (wifiInfo != null && mSsidTV.text.isNullOrEmpty().not()) {
            //检查是否为非2.4G wifi
            val frequency = wifiInfo.frequency
            if (mSavedWifi == null && frequency != null && !WifiHelper.is24GHz(frequency)) {
                if (showAlert) {
                    activity?.showAlertMask(getString(R.string.kernel_bind_configure_no_ssid))
                }
                return false
            }

            //检查过滤规则，只支持ascii编码
            if (showAlert && onlyAsciiAp && !onlyAscii(wifiInfo.ssid)) {
                val title = getString(R.string.kernel_bind_configure_only_ascii_alert_title)
                val message = getString(R.string.kernel_bind_configure_only_ascii_alert_message)
                val positive = getString(R.string.i_see)
                FlyDialog.showCommonAlertDialog(title, message, positive)
                return false
            }

            //检查密码
            if (wifiInfo.security != Security.NONE && mPasswordET.text.isNullOrEmpty()) {
                if (showAlert) {
                    activity?.showAlertMask(getString(R.string.kernel_bind_configure_input_password))
                }
                return false
            }
        } else {
            //提示选择SSID
            if (showAlert) {
                activity?.showAlertMask(getString(R.string.kernel_bind_configure_no_ssid))
            }
            return false
        }
        return true
    }

    /**
     * A null current connection fails. Only "sc" mode compares networks, after stripping quotes
     * from the system SSID: "\"Home\"" becomes "Home", which must equal mWifiInfo's ssid. On a
     * mismatch a dialog offers the Wi-Fi settings screen.
     */
    internal fun verifyWifi(curWifi: WifiInfo?): Boolean {
        if (curWifi != null) {
            val activity = activity as? WifiBindActivity
            if ("sc" == activity?.mWifiConfigMode) {
                //判断快捷模式时wifi名是否与当前wifi一致
                val userWifi = mWifiInfo?.ssid
                if (userWifi != null) {
                    val curUsedWifiName = curWifi.ssid.replace("\"", "")
                    if (curUsedWifiName != userWifi) {

                        FlyDialog.build(activity!!)
                            .setTitle(title = "请切换手机连接的Wi-Fi")
                            .setMessage(message = "快捷模式配网时，手机当前连接的Wi-Fi必须与为设备提供的WiFi相同", alertContentAlign = 0)
                            .setPositiveButton(text = "切换Wi-Fi") {
                                goWifiSetting()
                            }
                            .setNegativeButton(text = "取消")
                            .showRealCommonDialog()
                        return false
                    }
                }
            }
        } else {
            return false
        }
        return true
    }

    /**
     * resolveActivity guards against devices without a Wi-Fi settings screen, where startActivity
     * would throw.
     */
    private fun goWifiSetting() {
        activity?.also {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (intent.resolveActivity(it.packageManager) != null) {
                it.startActivity(intent)
            }
        }
    }

    /**
     * ASCII仅包含ASCII中的可见字符和空格，不包含制表符等控制字符
     */
    private fun onlyAscii(value: String): Boolean {
        // Accepts only characters from ' ' (0x20) to '~' (0x7E); an empty string passes.
        val length = value.length
        (0 until length).forEach { index ->
            val char = value[index]
            if (char < ' ' || char > '~') {
                return false
            }
        }
        return true
    }

    internal fun nextStep() {

        // mWifiInfo wins over the saved entry for bssid, frequency and capabilities; with neither,
        // bssid is empty and the other two are null.
        fun goProcess(pwd: String) {
            val ssid = mSsidTV.text.toString()
            var bssid = ""
            var frequency: Int? = null
            var capabilities: String? = null

            //检查wifiInfo是否有效
            val wifiInfo = mWifiInfo

            if (wifiInfo != null) {
                bssid = wifiInfo.bssid
                frequency = wifiInfo.frequency
                capabilities = wifiInfo.capabilities
            } else {
                //检查是否是已缓存wifi
                if (mSavedWifi != null) {
                    bssid = mSavedWifi!!.bssid
                    frequency = mSavedWifi!!.frequency
                    capabilities = mSavedWifi!!.capabilities
                }
            }
            activity?.also { activity ->
                if (activity is WifiBindActivity) {
                    //扫描获取capabilities参数
                    if (capabilities.isNullOrBlank() && activity.isMidea()) {
                        activity.showLoadingMask()
                        mWifiHelper.scan()
                            .observeOn(AndroidSchedulers.mainThread())
                            .map {
                                it.filter { it.SSID.isNotBlank() }
                            }
                            .doFinally {
                                activity.hideLoadingMask()
                            }
                            .subscribe({
                                it.forEach {
                                    if (it.SSID == ssid) {
                                        capabilities = it.capabilities
                                    }
                                }
                                activity.setWifiConfig(ssid, bssid, pwd, frequency, capabilities, mRememberPassword.isSelected)
                                activity.showProcessFragment(true)
                                EventBus.getDefault().post(EnterProcessEvent())
                            }, L::exception)
                    } else {
                        activity.setWifiConfig(ssid, bssid, pwd, frequency, capabilities, mRememberPassword.isSelected)
                        activity.showProcessFragment(true)
                        EventBus.getDefault().post(EnterProcessEvent())
                    }
                }
            }
        }

        var pwd = mPasswordET.text.toString()
        // An empty password needs explicit confirmation before continuing.
        if (pwd.isEmpty()) {
            FlyDialog.build(IntelligentApplication.INSTANCE)
                .setTitle(R.string.kernel_bind_configure_password_empty)
                .setNegativeButton(R.string.cancel)
                .setPositiveButton(R.string.goon) {
                    goProcess(pwd)
                }
                .show()
        } else {
            goProcess(pwd)
        }
    }

    /**
     * Hide/show transitions are routed to the base class's onHidden and onVisibleFromCache hooks.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            onHidden()
        } else {
            onVisibleFromCache()
        }
    }

    override fun onVisibleFromCache() {
        // Re-reads the connection when returning to this screen, but only once permission was
        // already granted, so no new permission request is triggered.
        if (isVisible && permissionGranted) {
            getConnectedWifiInfo()
        }
    }

    override fun onHidden() {
        // Hides the keyboard and the wifi-disabled notice so neither stays over the next screen.
        UIUtils.hideSoftInput(mPasswordET)
        mNotifyWifiDisable?.dismiss()
        mNotifySpace.visibility = View.GONE
    }

    internal fun clearWifiPassword() {
        mPasswordET.setText("")
    }

    companion object {
        /**
         * Returns the last entry with an equal SSID; because the list is sorted newest first,
         * duplicates resolve to the oldest. A null list gives null.
         */
        internal fun findSavedHomeWifi(ssid: String?, savedHomeWifiList: MutableList<HomeWifi>?): HomeWifi? {
            var savedHomeWifi: HomeWifi? = null
            savedHomeWifiList?.forEach {
                if (it.ssid == ssid) {
                    savedHomeWifi = it
                }
            }
            return savedHomeWifi
        }

        /**
         * Argument key read by onlyAsciiAp.
         */
        const val KEY_ONLY_ASCII_WIFI = "keyOnlyAsciiWifi"
    }
}

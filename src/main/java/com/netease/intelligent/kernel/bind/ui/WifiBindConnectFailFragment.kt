/*
 * Shows one of four failure panels in a Wi-Fi device-binding flow and routes their buttons back to
 * the hosting WifiBindActivity. The failure kind is kept in failType. setType chooses which
 * wrapper is visible, and onResume applies it again, so a type set before the view exists still
 * takes effect. onFirstVisible fills in texts and listeners from the Product argument and from the
 * activity's SSID description, vendor checks and config mode. When the fragment comes back from
 * cache while an access-point panel is showing, it subscribes to network state and moves on once
 * the phone is on the device's access point. That subscription is disposed when it is replaced or
 * when the fragment is destroyed.
 */
package com.netease.intelligent.kernel.bind.ui

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.framework.base.BaseFragment
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.StateListenerService
import com.netease.intelligent.base.util.bindOptionalView
import com.netease.intelligent.base.widget.webview.JSBridgeWebView
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.presenter.entry.Product
import io.reactivex.disposables.Disposable

class WifiBindConnectFailFragment : BaseFragment() {
    companion object {
        /**
         * Argument key for the serialized Product that onCreateView reads.
         */
        const val KEY_PRODUCT = "KEY_PRODUCT"

        /**
         * Optional argument keys for the guide page URL and a custom confirm button label; both
         * are read lazily, on first access, from the fragment arguments.
         */
        const val KEY_AP_NOT_FOUND_GUIDE_PAGE_URL = "KEY_AP_NOT_FOUND_GUIDE_PAGE_URL"
        const val KEY_AP_NOT_FOUND_GUIDE_CONFIRM_BUTTON_TEXT =
            "KEY_AP_NOT_FOUND_GUIDE_CONFIRM_BUTTON_TEXT"

        /**
         * Values for failType. setType handles only these four; any other value leaves every
         * wrapper's visibility unchanged.
         */
        const val FAIL_TYPE_SOFT_AP_NOT_FOUND = 0
        const val FAIL_TYPE_AUTO_CONNECT_SOFT_AP_ERROR = 1
        const val FAIL_TYPE_COMMUNICATE_ERROR = 2
        const val FAIL_TYPE_TIMEOUT = 3
    }

    private var mProduct: Product? = null

    /**
     * Defaults to 0, which is FAIL_TYPE_SOFT_AP_NOT_FOUND.
     */
    internal var failType = 0
    /**
     * When true, the communicate-fail retry and a matching network event call resumeMideaConfig
     * instead of showProcessFragment.
     */
    internal var needResumeMidea = false
    /**
     * Set after the user opens system Wi-Fi settings and cleared each time setType handles the
     * auto-connect type; the network filter uses it to decide whether to show error styling.
     */
    private var goSettingClicked = false
    private val softApNotFoundGuidePageUrl by lazy { arguments?.getString(KEY_AP_NOT_FOUND_GUIDE_PAGE_URL) }
    private val softApNotFoundGuideConfirButtonText by lazy { arguments?.getString(KEY_AP_NOT_FOUND_GUIDE_CONFIRM_BUTTON_TEXT) }

    /**
     * Bound optionally, so an id missing from the layout leaves the view null; every access uses
     * safe calls for that reason.
     */
    private val softApNotFoundTitle: TextView? by bindOptionalView(R.id.soft_ap_not_found_title)
    private val softApNotFoundWrapper: View? by bindOptionalView(R.id.soft_ap_not_found_wrapper)
    private val softApNotFoundWebview: JSBridgeWebView? by bindOptionalView(R.id.soft_ap_not_found_web)
    private val softApNotFoundReconnect: Button? by bindOptionalView(R.id.ap_not_found_reconnect)
    private val softApNotFoundUnresolved: TextView? by bindOptionalView(R.id.ap_not_found_unresolved)

    private val autoConnectSoftApFailWrapper: View? by bindOptionalView(R.id.auto_connect_soft_ap_fail_wrapper)
    private val autoConnectSoftApFailTitle: TextView? by bindOptionalView(R.id.auto_connect_soft_ap_fail_title)
    private val autoConnectSoftApFailGuide: TextView? by bindOptionalView(R.id.auto_connect_soft_ap_fail_guide)
    private val autoConnectSoftApFailGuideSsid: TextView? by bindOptionalView(R.id.auto_connect_soft_ap_fail_guide_ssid)
    private val autoConnectSoftApFailGoSetting: Button? by bindOptionalView(R.id.auto_connect_soft_ap_fail_go_setting)
    private val autoConnectSoftApFailNoAp: TextView? by bindOptionalView(R.id.auto_connect_soft_ap_fail_no_ap)
    private val autoConnectSoftApFailPwd: TextView? by bindOptionalView(R.id.auto_connect_soft_ap_fail_pwd)

    private val communicateFailWrapper: View? by bindOptionalView(R.id.communicate_fail_wrapper)
    private val communicateFailContent: TextView? by bindOptionalView(R.id.request_fail_content)
    private val communicateFailReCommunicate: Button? by bindOptionalView(R.id.btn_request)
    private val communicateFailUnresolved: TextView? by bindOptionalView(R.id.kernel_bind_connect_fail_unresolved)

    private val timeoutWrapper: View? by bindOptionalView(R.id.timeout_wrapper)
    private val timeoutRetry: Button? by bindOptionalView(R.id.timeout_retry)
    private val timeoutOthers: Button? by bindOptionalView(R.id.timeout_others)
    private val timeoutReason: TextView? by bindOptionalView(R.id.timeout_reason)
    private val timeoutHelp: TextView? by bindOptionalView(R.id.timeout_help)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The safe cast gives null when the argument is absent or of another type, and each
        // devType check then takes its non-3 branch.
        mProduct = arguments?.getSerializable(KEY_PRODUCT) as? Product

        return inflater.inflate(R.layout.kernel_fragment_bind_connect_fail, container, false)
    }

    /**
     * The type is stored before the view check, so a call made while the view is null is applied
     * later by onResume. With resetColor true, the auto-connect title returns to normal color and
     * head text, which undoes the error styling set in onVisibleFromCache. onResume passes false
     * so that styling survives a resume.
     */
    internal fun setType(type: Int, resetColor: Boolean = true) {
        failType = type
        view ?: return
        // Each branch shows exactly one of the four wrappers and hides the other three.
        when (failType) {
            FAIL_TYPE_SOFT_AP_NOT_FOUND -> {
                // device type 3 uses the direct-connect AP wording
                softApNotFoundTitle?.text = this.resources.getString(
                    if (mProduct?.devType == 3)
                        R.string.kernel_bind_connect_fail_ap_direct_not_found_head
                    else
                        R.string.kernel_bind_connect_fail_ap_not_found_head
                )
                softApNotFoundWrapper?.visibility = View.VISIBLE
                autoConnectSoftApFailWrapper?.visibility = View.GONE
                communicateFailWrapper?.visibility = View.GONE
                timeoutWrapper?.visibility = View.GONE
            }
            FAIL_TYPE_AUTO_CONNECT_SOFT_AP_ERROR -> {
                // Cleared so the error styling appears again only after the user reopens settings.
                goSettingClicked = false
                if (resetColor) {
                    context?.let {
                        autoConnectSoftApFailTitle?.setTextColor(
                            ContextCompat.getColor(it, R.color.txt_1)
                        )
                    }
                    autoConnectSoftApFailTitle?.text =
                        this.resources.getString(R.string.kernel_bind_auto_connect_soft_ap_fail_head)
                }
                softApNotFoundWrapper?.visibility = View.GONE
                autoConnectSoftApFailWrapper?.visibility = View.VISIBLE
                communicateFailWrapper?.visibility = View.GONE
                timeoutWrapper?.visibility = View.GONE
            }
            FAIL_TYPE_COMMUNICATE_ERROR -> {
                softApNotFoundWrapper?.visibility = View.GONE
                autoConnectSoftApFailWrapper?.visibility = View.GONE
                communicateFailWrapper?.visibility = View.VISIBLE
                timeoutWrapper?.visibility = View.GONE
            }
            FAIL_TYPE_TIMEOUT -> {
                softApNotFoundWrapper?.visibility = View.GONE
                autoConnectSoftApFailWrapper?.visibility = View.GONE
                communicateFailWrapper?.visibility = View.GONE
                timeoutWrapper?.visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes resetColor false so a resume does not wipe the error title shown after a failed
        // settings attempt.
        setType(failType, false)
    }

    override fun onFirstVisible() {
        // The custom label replaces the layout text only when it is non-blank.
        softApNotFoundGuideConfirButtonText?.let {
            if (it.isNotBlank()) {
                softApNotFoundReconnect?.text = it
            }
        }
        // Retry works only when the host is WifiBindActivity; any other host ignores the click.
        softApNotFoundReconnect?.setOnClickListener {
            val activity = activity
            if (activity is WifiBindActivity) {
                activity.showProcessFragment()
            }
        }
        // The guide page loads only when a URL was supplied.
        softApNotFoundGuidePageUrl?.let {
            softApNotFoundWebview?.loadUrl(it)
        }
        softApNotFoundUnresolved?.setOnClickListener {
            showGuideHelp()
        }

        // The SSID text shown here is the full mSsidDesc, with no prefix trimming.
        autoConnectSoftApFailGuideSsid?.text = (activity as WifiBindActivity).mSsidDesc
        // fromHtml renders the markup inside the formatted string resource, with the SSID
        // description inserted.
        autoConnectSoftApFailGuide?.text = Html.fromHtml(
            this.resources.getString(
                R.string.kernel_bind_auto_connect_soft_ap_fail_guide,
                (activity as WifiBindActivity).mSsidDesc
            )
        )
        autoConnectSoftApFailGoSetting?.setOnClickListener {
            goWifiSetting()
            goSettingClicked = true
        }
        // The dialog text uses the direct-connect wording for devType 3. Both wordings embed the
        // prefix from getSsidDescPrefix.
        autoConnectSoftApFailNoAp?.setOnClickListener {
            val activity = activity as WifiBindActivity
            val content = if (mProduct?.devType == 3)
                this.resources.getString(
                    R.string.kernel_bind_connect_fail_ap_direct_help_dialog_content,
                    getSsidDescPrefix()
                )
            else
                this.resources.getString(
                    R.string.kernel_bind_connect_fail_ap_help_dialog_content,
                    getSsidDescPrefix()
                )
            FlyDialog.build(activity)
                .setTitle(R.string.kernel_bind_connect_fail_help_dialog_title)
                .setMessage(message = content)
                .setPositiveButton(R.string.i_see) { }
                .show()
        }
        (activity as? WifiBindActivity)?.let { wifiBindActivity ->
            if (wifiBindActivity.isMidea()) {
                // The password hint is made visible only for Midea hosts; other hosts keep the
                // layout's default visibility.
                autoConnectSoftApFailPwd?.visibility = View.VISIBLE
                autoConnectSoftApFailPwd?.text = Html.fromHtml(
                    getString(R.string.kernel_bind_auto_connect_soft_ap_fail_pwd)
                )
            }
        }
        // keep only the part of the SSID description before the first separator
        var ssidDescPrefix = (activity as WifiBindActivity).mSsidDesc
        // The hyphen is checked first. "ABC-12" gives "ABC", "ABC_12" gives "ABC", and "A_B-C"
        // gives "A_B". Text with neither separator stays whole.
        if (ssidDescPrefix.contains("-")) {
            ssidDescPrefix = ssidDescPrefix.split("-").first()
        } else if (ssidDescPrefix.contains("_")) {
            ssidDescPrefix = ssidDescPrefix.split("_").first()
        }
        // Unlike the help dialog below, the panel content uses the full mSsidDesc.
        val content = resources.getString(
            R.string.kernel_bind_request_fail_content,
            (activity as WifiBindActivity).mSsidDesc
        )

        communicateFailContent?.text = Html.fromHtml(content)
        // Retry either resumes the Midea configuration or restarts the process step, as
        // needResumeMidea decides.
        communicateFailReCommunicate?.setOnClickListener {
            val activity = activity
            if (activity is WifiBindActivity) {
                if (needResumeMidea) {
                    activity.resumeMideaConfig()
                } else {
                    activity.showProcessFragment()
                }
            }
        }
        communicateFailUnresolved?.setOnClickListener {
            val activity = activity as WifiBindActivity
            // The help dialog embeds ssidDescPrefix computed above, not the result of
            // getSsidDescPrefix.
            FlyDialog.build(activity)
                .setTitle(R.string.kernel_bind_request_fail_help_dialog_title)
                .setMessage(
                    message = resources.getString(
                        R.string.kernel_bind_request_fail_help_dialog_content,
                        ssidDescPrefix
                    ), alertContentAlign = 1
                )
                .setPositiveButton(R.string.i_see) { }
                .showRealCommonDialog()
        }

        val activity = activity
        // The timeout panel is set up only for a WifiBindActivity host; otherwise only the help
        // listener below is attached.
        if (activity is WifiBindActivity) {
            timeoutReason?.text = resources.getString(R.string.kernel_bind_timeout_detail)
            timeoutRetry?.setOnClickListener {
                // Retry goes back to the guide rather than retrying the process step directly.
                activity.backToGuide()
            }
            // Only Tuya devices get a switch to the other config mode. "ap" offers smart config,
            // and any other mode offers soft AP along with the smart-config reason text.
            if (activity.isTuya()) {
                if (activity.mWifiConfigMode == "ap") {
                    timeoutOthers?.text =
                        resources.getString(R.string.kernel_bind_timeout_use_sc)
                    timeoutOthers?.setOnClickListener {
                        activity.changeToSmartConfig()
                    }
                } else {
                    timeoutReason?.text = resources.getString(R.string.kernel_bind_timeout_detail_sc)
                    timeoutOthers?.text =
                        resources.getString(R.string.kernel_bind_timeout_use_ap)
                    timeoutOthers?.setOnClickListener {
                        activity.changeToSoftAp()
                    }
                }
            } else {
                // Non-Tuya devices have no alternative mode, so the second button is hidden.
                timeoutOthers?.visibility = View.GONE
            }
        }
        timeoutHelp?.setOnClickListener {
            showHelp()
        }
    }

    private fun showHelp() {
        val activity = activity
        if (activity is WifiBindActivity) {
            activity.showHelp()
        }
    }

    private fun showGuideHelp() {
        val activity = activity
        if (activity is WifiBindActivity) {
            activity.showGuideHelp()
        }
    }

    private fun goWifiSetting() {
        activity?.let { activity ->
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // startActivity is skipped when no activity resolves the settings intent, which avoids
            // ActivityNotFoundException.
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
            }
        }
    }

    private fun getSsidDescPrefix(): String {
        // Splits on either separator and keeps the first piece only when a split happened.
        // "Dev_AB-12" gives "Dev", "Dev" gives "Dev", and a null product or description gives "".
        // This differs from the local prefix in onFirstVisible: "A_B-C" gives "A" here but "A_B"
        // there.
        return mProduct?.wifiConfigModel?.ssidDesc?.split("[-_]".toRegex())?.let {
            if (it.size > 1)
                it[0]
            else
                mProduct?.wifiConfigModel?.ssidDesc
        } ?: ""
    }

    override fun onHidden() {
    }

    private var disposable: Disposable? = null

    override fun onDestroy() {
        super.onDestroy()
        // Ends any live network subscription so its callbacks stop once the fragment is gone.
        disposable?.dispose()
    }

    override fun onVisibleFromCache() {
        // Network watching only matters while an access-point panel is showing; for communicate or
        // timeout failures nothing is subscribed.
        if (softApNotFoundWrapper?.visibility != View.VISIBLE && autoConnectSoftApFailWrapper?.visibility != View.VISIBLE) {
            return
        }
        // The previous subscription is captured and disposed before the new one is assigned, so at
        // most one stays live.
        val disposable = disposable
        val activity = activity as WifiBindActivity
        disposable?.dispose()
        this.disposable =
            StateListenerService.network
                .filter {
                    // An event passes when the activity reports a connect failure, the network is
                    // connected, the fragment is still valid, and the current SSID belongs to the
                    // device's access point.
                    val result =
                        activity.isConnectFail() && it.isConnected && isValid && activity.isSoftApOfEquip(
                            activity.mWifiHelper.getSsid(activity.mWifiHelper.connectionWifiInfo)
                        )
                    // This side effect runs for each rejected event after the user has visited
                    // settings: the title turns to the error color and the guide switches to its
                    // error wording.
                    if (!result && goSettingClicked) {
                        this.context?.let {
                            autoConnectSoftApFailTitle?.setTextColor(
                                ContextCompat.getColor(
                                    it,
                                    R.color.error_2
                                )
                            )
                        }
                        autoConnectSoftApFailTitle?.text =
                            this.resources.getString(R.string.kernel_bind_auto_connect_soft_ap_fail_head_error)
                        autoConnectSoftApFailGuide?.text = Html.fromHtml(
                            this.resources.getString(
                                R.string.kernel_bind_auto_connect_soft_ap_fail_guide_error,
                                (this.activity as WifiBindActivity).mSsidDesc
                            )
                        )
                    }
                    result
                }
                .subscribe(
                    {
                        // Runs for every event that passes the filter, not just the first one, and
                        // continues the flow the same way the retry button does.
                        if (needResumeMidea) {
                            activity.resumeMideaConfig()
                        } else {
                            activity.showProcessFragment()
                        }
                    },
                    {
                        // Errors are logged; after onError the subscription receives no further
                        // events until onVisibleFromCache subscribes again.
                        L.exception(it)
                    }
                )
    }
}

/*
 * A developer test screen. onCreate inflates the outer binding, attaches the content layout into
 * its root view, and wires each button to a listener object or a small lambda. Buttons that use
 * text read the input field at click time, not at setup. One FirmwareAdapter on the page's web
 * view is shared by the three file buttons, and the pairing session in tuyaActivator is ended in
 * onDestroy.
 */
package com.netease.intelligent.host.modules.demo

import android.content.Intent
import android.os.Bundle
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.UIUtils
import com.netease.intelligent.host.databinding.HostActivityDemoBinding
import com.netease.intelligent.host.databinding.HostContentDemoBinding
import com.netease.intelligent.hybrid.base.FirmwareAdapter
import com.netease.intelligent.hybrid.bridge.AdapterType
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.sdk.api.ITuyaActivator

/** The developer demo screen (DemoEntry): each button runs the listener beside this file that it names. */
class DemoActivity : BaseActivity() {
    /** The Tuya AP pairing session started by the bind-device button (StartActivatorClickListener). */
    var tuyaActivator: ITuyaActivator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = HostActivityDemoBinding.inflate(layoutInflater)
        setContentView(root.root)
        // Attached into demoRootView (third argument true), so the content needs no separate
        // addView.
        val content = HostContentDemoBinding.inflate(layoutInflater, root.demoRootView, true)
        content.apiTest.setOnClickListener { startActivity(Intent(this, ApiDemoActivity::class.java)) }
        content.addressPick.setOnClickListener(AddressPickClickListener(this))
        content.tuyaRegister.setOnClickListener(LoginClickListener(this))
        content.tuyaSyncOrCreateHome.setOnClickListener(HomeListClickListener(this))
        content.tuyaBindToken.setOnClickListener(ActivatorTokenClickListener(this))
        content.tuyaBindDevice.setOnClickListener(StartActivatorClickListener(this))
        content.tuyaHomeDetail.setOnClickListener {
            // The saved home is JSON read from preferences and decoded through a TypeToken. A null
            // result shows a toast instead of asking the SDK for details.
            val home: HomeBean? = GsonUtil.gson.fromJson(
                SharedPrefsManager.getInstance(this).getString("TUYA_HOME"), HomeDetailHomeBeanToken().type)
            if (home == null) UIUtils.showToast("没有房间信息")
            else TuyaHomeSdk.newHomeInstance(home.homeId).getHomeDetail(LocalDeviceListCallback())
        }
        content.testScanQrcode.setOnClickListener(ScanClickListener(this))
        content.successFinishMask.setOnClickListener(FinishMaskClickListener(this))
        content.successCoverMask.setOnClickListener(CoverMaskClickListener(this))
        content.testStringLength.setOnClickListener(StringLengthClickListener)
        content.go.setOnClickListener { GoHandler(content.input.text.toString()) }
        // The file buttons work through a FirmwareAdapter on the demo's web view, on the URL typed in the input.
        val firmware = FirmwareAdapter(AdapterType.TYPE_WEBVIEW, this, content.webview)
        // A new listener is built on each click so it gets the current input text.
        content.openFile.setOnClickListener { OpenFileClickListener(firmware, content.input.text.toString()).onClick(it) }
        content.partReadFile.setOnClickListener { PartReadFileClickListener(firmware, content.input.text.toString()).onClick(it) }
        content.closeFile.setOnClickListener { CloseFileClickListener(firmware, content.input.text.toString()).onClick(it) }
    }

    override fun onDestroy() {
        // Released before super so the pairing session ends along with the screen.
        tuyaActivator?.onDestroy()
        super.onDestroy()
    }
}

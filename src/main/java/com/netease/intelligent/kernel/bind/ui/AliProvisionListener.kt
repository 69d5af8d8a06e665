/*
 * Bridges the Aliyun add-device callbacks into an RxJava emitter and drives the phone's Wi-Fi
 * while provisioning runs. When the SDK asks for credentials, the listener passes the SSID and
 * password stored four parents up. In soft-AP mode it first joins the device's hotspot, then later
 * drops that network and reconnects to normal Wi-Fi. The final result stops the session and emits
 * either the DeviceInfo or SetupNetworkFailException(-1).
 */
package com.netease.intelligent.kernel.bind.ui

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo
import com.aliyun.alink.business.devicecenter.api.add.IAddDeviceListener
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus
import com.aliyun.alink.business.devicecenter.base.DCErrorCode
import com.netease.intelligent.base.util.L
import com.netease.intelligent.kernel.bind.util.SetupNetworkFailException
import io.reactivex.FlowableEmitter

internal class AliProvisionListener(
    private val parent: AliSubscriber,
    private val emitter: FlowableEmitter<DeviceInfo>
) : IAddDeviceListener {

    override fun onPreCheck(b: Boolean, errorCode: DCErrorCode?) {
        L.debug("WifiBindActivity", "onPreCheck ${errorCode?.code}")
    }

    override fun onProvisionPrepare(prepareType: Int) {
        L.debug("WifiBindActivity", "prepareType $prepareType")
        // Any other prepare type is only logged, and provisioning waits.
        if (prepareType == 1) { // 传入wifi名和密码继续配网
            AddDeviceBiz.getInstance().toggleProvision(parent.parent.parent.parent.mWifiSsid, parent.parent.parent.parent.mWifiPassword, 60)
        }
    }

    override fun onProvisioning() {
        L.debug("WifiBindActivity", "onProvisioning")
    }

    override fun onProvisionStatus(status: ProvisionStatus?) {
        L.debug("WifiBindActivity", "onProvisionStatus ${status?.code()}")
        // A successful hotspot join moves the progress fragment to NETWORK_SETTING; join errors go
        // to OnProvisionStatusError and are discarded, so the stream stays open.
        if (status == ProvisionStatus.SAP_NEED_USER_TO_CONNECT_DEVICE_AP) {
            parent.parent.parent.parent.connectSoftApOfEquip()
                .subscribe({
                    // 连接设备AP成功
                    parent.parent.parent.parent.mProcessFragmentWifi.curStatus = BaseWifiBindProcessFragment.Status.NETWORK_SETTING
                }, OnProvisionStatusError)
        }
        if (status == ProvisionStatus.SAP_NEED_USER_TO_RECOVER_WIFI) {
            parent.parent.parent.parent.mWifiHelper.disConnect()
            // 移除掉之前的
            parent.parent.parent.parent.mSoftApNetId?.let {
                L.debug("WifiBindActivity", "disconnect soft")
                parent.parent.parent.parent.mWifiHelper.disable(it)
                parent.parent.parent.parent.mWifiHelper.remove(it)
                // Cleared so a repeated recover status does not disable or remove the same network
                // twice.
                parent.parent.parent.parent.mSoftApNetId = null
            }
            parent.parent.parent.parent.mWifiHelper.reconnect()
        }
    }

    override fun onProvisionedResult(isSuccess: Boolean, deviceInfo: DeviceInfo?, errorCode: DCErrorCode?) {
        L.debug("WifiBindActivity", "onProvisionedResult ${errorCode?.code}")
        // The session is stopped before emitting, on both the success and failure paths.
        AddDeviceBiz.getInstance().stopAddDevice()
        // A success flag with a null deviceInfo is treated as a failure.
        if (isSuccess && deviceInfo != null) {
            emitter.onNext(deviceInfo)
        } else {
            // The SDK error code is only logged; the emitted exception always carries -1.
            emitter.onError(SetupNetworkFailException(-1))
        }
    }

}

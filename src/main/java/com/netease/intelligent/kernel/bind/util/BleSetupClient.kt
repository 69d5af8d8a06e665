package com.netease.intelligent.kernel.bind.util

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import com.google.gson.JsonObject
import com.netease.intelligent.kernel.presenter.entry.BleConfig
import io.reactivex.Flowable

/**
 * 蓝牙配网：经 BleHelper 的连接（蓝牙绑定页已连上的那条）向设备下发产品信息
 */
class BleSetupClient(private val bleConfig: BleConfig) {

    private var mMac: String? = null
    private var mAuthRand: String? = null

    /**
     * 指定设备（MAC）及其鉴权随机数
     */
    fun initPeerByMac(mac: String, authRand: String) {
        mMac = mac
        mAuthRand = authRand
    }

    /**
     * Without reconnect a link that is already up is kept; otherwise the device is connected by
     * MAC, with up to retryTimes tries.
     */
    fun connect(reconnect: Boolean, retryTimes: Int): Flowable<Boolean> =
        if (!reconnect && BleHelper.mConnection.isConnected()) {
            Flowable.just(true)
        } else {
            Flowable.defer { BleHelper.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mMac)) }
                .retry(retryTimes - 1L)
        }

    /**
     * 下发 productKey/productSecret（带鉴权随机数），按 BleHelper.send 的分帧格式写入
     */
    fun setupProd(productKey: String, productSecret: String): Flowable<BluetoothGattCharacteristic> {
        val json = JsonObject()
        json.addProperty("productKey", productKey)
        json.addProperty("productSecret", productSecret)
        json.addProperty("authRand", mAuthRand)
        return BleHelper.send(json.toString(), bleConfig)
    }
}

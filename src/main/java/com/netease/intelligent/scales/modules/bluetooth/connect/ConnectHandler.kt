/*
 * Declares the connection callbacks a subclass implements: onConnect receives a nullable device
 * name and a non-null MAC address.
 */
package com.netease.intelligent.scales.modules.bluetooth.connect

import com.netease.intelligent.base.bluetooth.base.BluetoothLowEnergyConnection

public abstract class ConnectHandler constructor(connection: BluetoothLowEnergyConnection) {

    /**
     * 连接成功回调
     */
    public abstract fun onConnect(name: String?, macAddress: String)

    /**
     * 断开回调
     */
    public abstract fun onDisconnect()
}

// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): a home with its own and shared devices.
package com.tuya.smart.home.sdk.bean;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Only id, name and device lists; the SDK's HomeBean also holds rooms.
 */
public class HomeBean {
    private final long homeId;
    private final String name;
    private final List<DeviceBean> deviceList = new ArrayList<>();
    private final List<DeviceBean> sharedDeviceList = new ArrayList<>();

    public HomeBean(long homeId, String name) {
        this.homeId = homeId;
        this.name = name;
    }

    public long getHomeId() {
        return homeId;
    }

    public String getName() {
        return name;
    }

    public List<DeviceBean> getDeviceList() {
        return deviceList;
    }

    public List<DeviceBean> getSharedDeviceList() {
        return sharedDeviceList;
    }
}

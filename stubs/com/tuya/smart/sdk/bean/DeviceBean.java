// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): a device of a home.
package com.tuya.smart.sdk.bean;

public class DeviceBean {
    private final String devId;
    private String name;

    public DeviceBean(String devId, String name) {
        this.devId = devId;
        this.name = name;
    }

    public String getDevId() {
        return devId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

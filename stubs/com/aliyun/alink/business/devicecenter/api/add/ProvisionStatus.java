// Stand-in for the Aliyun IoT device-center provisioning states (com.aliyun.alink.business.devicecenter),
// not served by any registry: the two soft-AP states that ask the app to move the phone's Wi-Fi.
package com.aliyun.alink.business.devicecenter.api.add;

public enum ProvisionStatus {
    SAP_NEED_USER_TO_CONNECT_DEVICE_AP(1),
    SAP_NEED_USER_TO_RECOVER_WIFI(2);

    private final int code;

    ProvisionStatus(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}

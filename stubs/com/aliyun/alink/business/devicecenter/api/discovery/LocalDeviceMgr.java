// Stand-in for the Aliyun IoT device-center local discovery (com.aliyun.alink.business.devicecenter),
// not served by any registry. No discovery runs here: the app only stops one.
package com.aliyun.alink.business.devicecenter.api.discovery;

public final class LocalDeviceMgr {
    private static final LocalDeviceMgr INSTANCE = new LocalDeviceMgr();
    private boolean discovering;

    public static LocalDeviceMgr getInstance() {
        return INSTANCE;
    }

    public boolean isDiscovering() {
        return discovering;
    }

    public void stopDiscovery() {
        discovering = false;
    }
}

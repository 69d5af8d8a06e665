// Stand-in for the Aliyun IoT device-center provisioning (com.aliyun.alink.business.devicecenter), not
// served by any registry. No Aliyun device is provisioned here: the app only stops a provisioning run,
// and this records that none is running.
package com.aliyun.alink.business.devicecenter.api.add;

public final class AddDeviceBiz {
    private static final AddDeviceBiz INSTANCE = new AddDeviceBiz();
    private boolean adding;

    public static AddDeviceBiz getInstance() {
        return INSTANCE;
    }

    public boolean isAdding() {
        return adding;
    }

    public void stopAddDevice() {
        adding = false;
    }
}

/*
 * Each override narrows its setter's return type to ScanTask, so a chain keeps access to
 * ScanTask-only methods such as setMatcher. These four setters only call the parent's; MAC, filter
 * and callback setters are inherited unchanged and return DeviceFinder.
 */
package com.branoro.iot.sdk.config.scan;

import android.content.Context;

/**
 * The KL task's finder: a DeviceFinder that takes its matcher as a ScanResultFilter.
 */
public class ScanTask extends DeviceFinder {

    @Override
    public ScanTask setContext(Context context) {
        super.setContext(context);
        return this;
    }

    @Override
    public ScanTask setDeviceSn(String deviceSn) {
        super.setDeviceSn(deviceSn);
        return this;
    }

    @Override
    public ScanTask setRandomCode(String randomCode) {
        super.setRandomCode(randomCode);
        return this;
    }

    @Override
    public ScanTask setTimeout(long timeout) {
        super.setTimeout(timeout);
        return this;
    }

    /**
     * Sets the matcher field directly, with no Filter wrapper. Once it is non-null it replaces
     * MAC, SN and random code matching.
     */
    public ScanTask setMatcher(DeviceScanner.ScanResultFilter matcher) {
        this.matcher = matcher;
        return this;
    }
}

package com.branoro.iot.sdk.config;

import android.os.Handler;
import android.os.Looper;

import com.branoro.iot.sdk.MideaProgressCallback;
import com.branoro.iot.sdk.common.utils.WifiUtils;
import com.branoro.iot.sdk.entity.MideaDevice;

/**
 * Base of the config tasks: their state, the progress callback, a handler on the main thread for
 * reports and the phone's Wi-Fi. A task overrides the operations it supports (start/stop/resume
 * or startConfig/stopConfig/resumeConfig); the others reach notSupported().
 */
public abstract class BaseConfigTask {
    protected volatile ConfigState state = ConfigState.STATE_IDLE;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final WifiUtils wifiHelper = new WifiUtils();
    private MideaProgressCallback<MideaDevice, DeviceConfigStep> callback;

    public void start(DeviceConfigParams params, MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
        notSupported();
    }

    public void stop() {
        notSupported();
    }

    public void resume() {
        notSupported();
    }

    public void startConfig(DeviceConfigParams params, MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
        notSupported();
    }

    public void stopConfig() {
        notSupported();
    }

    public void resumeConfig() {
        notSupported();
    }

    public void notSupported() {
        throw new UnsupportedOperationException("Not supported by " + getClass().getSimpleName());
    }

    /**
     * Drops the callback; tasks read it before releasing.
     */
    protected synchronized void release() {
        callback = null;
    }

    public synchronized MideaProgressCallback<MideaDevice, DeviceConfigStep> getProgressCallback() {
        return callback;
    }

    public synchronized void setProgressCallback(MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
        this.callback = callback;
    }

    public MideaProgressCallback<MideaDevice, DeviceConfigStep> getCallback() {
        return getProgressCallback();
    }

    public void setCallback(MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
        setProgressCallback(callback);
    }
}

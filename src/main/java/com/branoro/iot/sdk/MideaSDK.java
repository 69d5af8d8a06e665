/*
 * Holds one process-wide configuration, stored by initSDKWithAppID, along with flags read through
 * getters. It also holds a DeviceManager that runs at most one AP configuration task at a time.
 * getDeviceManager returns null until initSDKWithAppID has run once.
 */
package com.branoro.iot.sdk;

import android.content.Context;

import com.branoro.iot.sdk.config.ConfigType;
import com.branoro.iot.sdk.config.DeviceConfigStep;
import com.branoro.iot.sdk.config.ap.DeviceApConfigParams;
import com.branoro.iot.sdk.config.ap.DeviceApConfigTask;
import com.branoro.iot.sdk.entity.MideaDevice;

/**
 * SDK入口：初始化后由 deviceManager 启动、停止、继续设备配网
 */
public final class MideaSDK {
    private static final MideaSDK INSTANCE = new MideaSDK();

    private Context appContext;
    private String appId;
    private String appSecret;
    private String serviceUrl;
    private DeviceManager deviceManager;
    private boolean needCheckRouterPassword = true;
    /**
     * Holds 60 * 1000, that is 60000, unless setDeviceFindTime changes it; the setter takes any
     * value without checks.
     */
    private long deviceFindTime = 60 * 1000;

    public static MideaSDK getInstance() {
        return INSTANCE;
    }

    public void initSDKWithAppID(Context context, String appId, String appSecret, String serviceUrl) {
        // Keeps the application context, so an activity passed in is not held by this singleton.
        this.appContext = context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        this.serviceUrl = serviceUrl;
        // A second call replaces the stored values but keeps the existing DeviceManager and any
        // task it runs.
        if (deviceManager == null) {
            deviceManager = new DeviceManager();
        }
    }

    public Context getContext() {
        return appContext;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public boolean getNeedCheckRouterPassword() {
        return needCheckRouterPassword;
    }

    public boolean isNeedCheckRouterPassword() {
        return needCheckRouterPassword;
    }

    public void setNeedCheckRouterPassword(boolean needCheckRouterPassword) {
        this.needCheckRouterPassword = needCheckRouterPassword;
    }

    public long getDeviceFindTime() {
        return deviceFindTime;
    }

    public void setDeviceFindTime(long deviceFindTime) {
        this.deviceFindTime = deviceFindTime;
    }

    /**
     * 一次只运行一个配网任务：AP配网由 DeviceApConfigTask 执行
     */
    public static final class DeviceManager {
        private DeviceApConfigTask running;

        public synchronized void startConfigureDevice(DeviceApConfigParams params, ConfigType type,
                                                      MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
            // Stopping first means the previous task is stopped and dropped before its replacement
            // starts. All three methods lock the manager, so a start cannot interleave with a
            // stop.
            stopConfigureDevice();
            running = new DeviceApConfigTask();
            running.start(params, callback);
        }

        public synchronized void stopConfigureDevice() {
            if (running != null) {
                running.stop();
                // Cleared so that a later resume or stop finds no task and does nothing.
                running = null;
            }
        }

        public synchronized void resumeConfigureDevice() {
            if (running != null) {
                running.resume();
            }
        }
    }
}

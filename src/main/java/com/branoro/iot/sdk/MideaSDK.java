package com.branoro.iot.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branoro.iot.sdk.config.ConfigType;
import com.branoro.iot.sdk.config.DeviceConfigStep;
import com.branoro.iot.sdk.config.ap.DeviceApConfigParams;
import com.branoro.iot.sdk.entity.MideaDevice;
import com.branoro.iot.sdk.entity.MideaErrorMessage;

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
    private long deviceFindTime = 60 * 1000;

    public static MideaSDK getInstance() {
        return INSTANCE;
    }

    public void initSDKWithAppID(Context context, String appId, String appSecret, String serviceUrl) {
        this.appContext = context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        this.serviceUrl = serviceUrl;
        if (deviceManager == null) {
            deviceManager = new DeviceManager();
        }
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public boolean getNeedCheckRouterPassword() {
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
     * 一次只运行一个配网任务
     */
    public static final class DeviceManager {
        /** 配网任务暂不可用时回调的错误码 */
        public static final int CONFIG_NOT_AVAILABLE = -1;

        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private MideaProgressCallback<MideaDevice, DeviceConfigStep> running;

        public synchronized void startConfigureDevice(DeviceApConfigParams params, ConfigType type,
                                                      MideaProgressCallback<MideaDevice, DeviceConfigStep> callback) {
            running = callback;
            mainHandler.post(() -> {
                if (running == callback) {
                    running = null;
                    callback.onError(new MideaErrorMessage(CONFIG_NOT_AVAILABLE, "AP config task not available: " + params));
                }
            });
        }

        public synchronized void stopConfigureDevice() {
            running = null;
        }

        public synchronized void resumeConfigureDevice() {
        }
    }
}

package com.branoro.iot.sdk;

import com.branoro.iot.sdk.entity.ErrorInfo;
import com.branoro.iot.sdk.entity.MideaErrorMessage;

import java.util.Map;

/**
 * 配网进度回调：步骤更新、完成、出错
 */
public abstract class MideaProgressCallback<D, S> {
    public abstract void onComplete(D device);

    public abstract void onProgressUpdate(S step);

    public abstract void onError(MideaErrorMessage error);

    /**
     * The last error of a device (sn) at a time (seconds), with the device's fields; ignored unless
     * overridden.
     */
    public void onLastErrorReport(String sn, long timestamp, ErrorInfo errorInfo, Map<String, Object> log) {
    }
}

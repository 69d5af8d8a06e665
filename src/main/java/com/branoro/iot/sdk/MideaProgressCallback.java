package com.branoro.iot.sdk;

import com.branoro.iot.sdk.entity.MideaErrorMessage;

/**
 * 配网进度回调：步骤更新、完成、出错
 */
public abstract class MideaProgressCallback<D, S> {
    public abstract void onComplete(D device);

    public abstract void onProgressUpdate(S step);

    public abstract void onError(MideaErrorMessage error);
}

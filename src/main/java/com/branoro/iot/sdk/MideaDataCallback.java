/*
 * Delivers one lookup or scan outcome: the data found, or an error.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.entity.MideaErrorMessage;

/**
 * 一次查找或扫描的结果回调：找到的数据或错误
 */
public interface MideaDataCallback<T> {
    void onComplete(T data);

    void onError(MideaErrorMessage error);
}

/*
 * Reports an operation's outcome: success without data, or an error message.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.entity.MideaErrorMessage;

/**
 * 成功或失败的结果回调
 */
public interface ResultCallback {
    void onSuccess();

    void onError(MideaErrorMessage message);
}

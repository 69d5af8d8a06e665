/*
 * Reports whether one configuration step check passed or failed with an error.
 */
package com.branoro.iot.sdk;

import com.branoro.iot.sdk.entity.MideaErrorMessage;

/**
 * 配网步骤检查的回调：通过或失败
 */
public interface StepCallback {
    void onSuccess();

    void onError(MideaErrorMessage message);
}

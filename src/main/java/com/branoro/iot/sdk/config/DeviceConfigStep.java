/*
 * The constructor sets step, total and name, and there are no setters. The device stays null
 * unless a subclass or code in this package assigns the protected field. Nothing checks that step
 * lies within total.
 */
package com.branoro.iot.sdk.config;

import com.branoro.iot.sdk.entity.MideaConfigStepName;
import com.branoro.iot.sdk.entity.MideaDevice;

/**
 * 配网步骤：序号、总步数、步骤名和当前设备
 */
public class DeviceConfigStep {
    protected int step;
    protected int total;
    protected MideaConfigStepName stepName;
    protected MideaDevice mideaDevice;

    public DeviceConfigStep(int step, int total, MideaConfigStepName stepName) {
        this.step = step;
        this.total = total;
        this.stepName = stepName;
    }

    public int getStep() {
        return step;
    }

    public int getTotal() {
        return total;
    }

    public MideaConfigStepName getStepName() {
        return stepName;
    }

    public MideaDevice getMideaDevice() {
        return mideaDevice;
    }
}

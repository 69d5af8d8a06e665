/*
 * Six states. isRunning and isActive are both true only for STATE_RUNNING, so STATE_WAITING counts
 * as neither.
 */
package com.branoro.iot.sdk.config;

/**
 * 配网任务状态
 */
public enum ConfigState {
    STATE_IDLE,
    STATE_RUNNING,
    STATE_WAITING,
    STATE_STOPPED,
    STATE_ERROR,
    STATE_COMPLETE;

    public boolean isRunning() {
        return this == STATE_RUNNING;
    }

    public boolean isActive() {
        return this == STATE_RUNNING;
    }
}

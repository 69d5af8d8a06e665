package com.branoro.iot.sdk.entity;

/**
 * 错误来源：SDK 自身或设备模组
 */
public enum ErrorType {
    SDK, MODULE
}

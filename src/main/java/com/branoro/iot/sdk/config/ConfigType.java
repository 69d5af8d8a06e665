/*
 * There is a single constant, so every value of this type is TYPE_AP.
 */
package com.branoro.iot.sdk.config;

/**
 * 配网方式
 */
public enum ConfigType {
    TYPE_AP
}

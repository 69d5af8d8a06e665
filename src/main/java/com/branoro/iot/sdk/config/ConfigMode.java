/*
 * Only names and declared order: ordinal() gives 0, then 1.
 */
package com.branoro.iot.sdk.config;

/**
 * 二代网关配网方式：经 WAN 下发路由器信息，或配对
 */
public enum ConfigMode {
    MQTT_SECOND_GATEWAY_CONFIG_BY_WALN,
    MQTT_SECOND_GATEWAY_CONFIG_BY_RETICLE
}

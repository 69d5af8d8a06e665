/*
 * Integer error codes for Wi-Fi configuration, numbered with no gaps from 100 through 116, one
 * constant per failure kind.
 */
package com.netease.intelligent.kernel.bind.model

/**
 * Each const val is a compile-time constant, so uses are inlined as plain Int values and compared
 * by number.
 */
object WifiErrorCode {
    const val APP_WIFI_CFG_SYS_ERR = 100
    const val APP_WIFI_CFG_FMT_INVALID = 101
    const val APP_WIFI_CFG_JSON_INVALID = 102
    const val APP_WIFI_CFG_PARAMS_ERR = 103
    const val APP_WIFI_CFG_SSID_NO_EXIT = 104
    const val APP_WIFI_CFG_PWD_INVALID = 105
    const val APP_WIFI_CFG_BUSY = 106
    const val APP_WIFI_CFG_TIMEOUT = 107
    const val APP_WIFI_CFG_WIFI_MD_ERR = 108
    const val APP_WIFI_CFG_CODEC_ERR = 109
    const val APP_WIFI_CFG_OTHER = 110
    const val APP_WIFI_CFG_SYS_CFG_BUSY = 111
    const val APP_WIFI_CFG_SERVER_ERR =112
    const val APP_WIFI_CFG_PROTO_ERR = 113
    const val APP_WIFI_CFG_CMPT_ERR = 114
    const val APP_WIFI_CFG_AP_FULL_ERR = 115
    const val APP_WIFI_CFG_STATE_INVALID = 116
}

/*
 * Carries the Tuya token and home id that tuyaUserInfo returns.
 */
package com.netease.intelligent.hybrid.tuya

data class TuyaUserInfo(val tuyaTk: String, val tuyaHomeId: Long)

/*
 * Carries a single integer rscode result, which stays zero until set.
 */
package com.netease.intelligent.sweeper.model

class DeviceCtrlInfo {
    var rscode = 0
}

/*
 * Flags whether an OTA update is in progress; false by default.
 */
package com.netease.intelligent.sweeper.model

class SweeperOtaStatus {
    var isOta = false
}

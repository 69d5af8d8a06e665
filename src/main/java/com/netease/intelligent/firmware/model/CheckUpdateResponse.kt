/*
 * Serializable models for the firmware check result: a latest-version flag plus an optional report
 * with fields such as version, url and sign.
 */
package com.netease.intelligent.firmware.model

import java.io.Serializable

class CheckUpdateResponse : Serializable {

    var isLatest: Boolean = false

    /**
     * Null by default; FirmwareApiImpl reads only isLatest and never looks at this report.
     */
    var report: CheckUpdateReport? = null

    class CheckUpdateReport : Serializable {
        var releaseTime: Long = 0L
        var totalLength: Long = 0L
        var version: String = ""
        var information: String = ""
        var url: String = ""
        var sign: String = ""
    }

    class CheckUpdateReportInformation : Serializable {
        var title: String = ""
        var message: String = ""
    }
}

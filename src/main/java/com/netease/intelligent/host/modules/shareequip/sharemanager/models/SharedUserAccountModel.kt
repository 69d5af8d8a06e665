/*
 * Holds one share record (request id, send and accept timestamps, the shared account and status)
 * and formats whichever timestamp fits the status.
 */
package com.netease.intelligent.host.modules.shareequip.sharemanager.models

import com.netease.intelligent.host.modules.shareequip.home.models.UserAccount
import java.text.SimpleDateFormat
import java.util.Date

class SharedUserAccountModel {
    var shareRequestId: Long? = null
    var shareTime: Long? = null
    var acceptTime: Long? = null
    var shared: UserAccount? = null
    var status: Int? = null
    companion object {
        /**
         * These are the only codes showTime recognises; any other status yields null.
         */
        const val NOT_ACCEPT = 1
        const val ACCEPTED = 2
    }
    // Pending shares show when they were sent, accepted ones when they were accepted
    fun showTime(): String? {
        // Date reads the timestamp as epoch milliseconds. For example, status 1 with shareTime set
        // gives the send time as "yyyy/MM/dd HH:mm" in the default time zone. A null status, an
        // unknown status or a missing timestamp for that status falls through to null.
        if (status != null && status == NOT_ACCEPT) {
            shareTime?.let {
                return SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(it))
            }
        } else if (status != null && status == ACCEPTED) {
            acceptTime?.let {
                return SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(it))
            }
        }
        return null
    }
}

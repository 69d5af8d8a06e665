/*
 * Mutable holder for a push message's type, image and notification data, all nullable.
 */
package com.netease.intelligent.kernel.push

class PushPayload {
    var msgType: String? = null

    var image: String? = null

    var data: NotificationData? = null

}

/*
 * Mutable model of a notification: display fields, an expiry time with a replacement link, type
 * codes, optional media and statistics, and a free-form json map. CustomPushEvent compares opType
 * with OPTYPE.EVENT to pick event-stream pushes.
 */
package com.netease.intelligent.kernel.push

class NotificationData {

    var mcId: String? = null
    var content: String? = null

    // 通知id
    var id: String? = null
    var title: String? = null
    var imgUrl: String? = null
    var url: String? = null
    var isMerge: Boolean = false

    var validTime: Long = 0 // 过期时间

    var expiredUrl: String? = null // 过期替换跳转链接

    var mcType: Int = 0
    var opType: Int = 0
    var viewType: Int = 0
    var media: Media? = null
    var statis: Map<String, String>? = null

    /**
     * Holds the event body that CustomPushEvent turns into a PushGenericMessage.
     */
    var json: Map<String, Any?>? = null


    object OPTYPE {
        val WIN = 1
        val BONUS = 2
        val PROMOTE = 3
        val EVENT = 10
    }


    object VIEWTYPE {
        val DIALOG = 1
        val NOTI = 2
    }

    class Media {
        var sound: String? = null
        var icon: String? = null
    }

    /**
     * Codes for mcType, separate from the OPTYPE values used for opType.
     */
    companion object {
        val MC_TYPE_WIN = 1 //注单中奖
        val MC_TYPE_BONUS = 2 //游戏红利
        val MC_TYPE_BONUS_RAIN = 501
        // 周数据
        val MC_TYPE_WEEKLY_BROKERAGE = 904
    }
}

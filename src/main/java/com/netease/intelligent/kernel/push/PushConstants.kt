/*
 * Integer codes for four push message categories: push info, map info, equipment status and OTA
 * update.
 */
package com.netease.intelligent.kernel.push

object PushConstants {

    const val MSG_TYPE_PUSH_INFO = 0x1;
    const val MSG_TYPE_MAP_INFO = 0x2;
    const val MSG_TYPE_EQUIP_STATUS = 0x3;
    const val MSG_TYPE_OTA_UPDATE = 0x4;
}

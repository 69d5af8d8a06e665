/*
 * Named integer status codes: OK is zero, every named failure is negative, and UNKNOW is one
 * million.
 */
package com.netease.intelligent.base.model

object ErrorCode {
    const val OK = 0
    const val NOT_LOGIN = -1
    const val EQUIP_NOT_EXIST = -12
    const val EQUIP_OFFLINE = -14
    const val DEVICE_HAS_UNBIND = -19
    const val UNBIND_ALERT = -31
    const val BIND_OTHER_EQUIP = -39
    const val MEMBER_CANT_UNBIND = -42
    const val MEMBER_CANT_ACCEPT_SHARE = -43
    const val UNKNOW = 1000_000
}

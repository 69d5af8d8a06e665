/*
 * Mutable holder for user profile data. Strings default to empty, accountType and accountDesc to
 * null, and sex and birthday to -1.
 */
package com.netease.intelligent.kernel.auth.user

/**
 * 用户信息
 */
class UserInfo {
    var uid: String = ""
    var nickname = ""
    /** 用户头像 */
    var thumbnails = ""
    var pid: Long = 0
    var accountType: String? = null
    var welcomeFlg: Int = 0
    var accountDesc: String? = null
    var sex = -1
    /** 生日 */
    var birthday: Long = -1
}

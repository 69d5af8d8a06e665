/*
 * Account fields, with helpers that turn missing values into display strings.
 */
package com.netease.intelligent.host.modules.shareequip.home.models

open class UserAccount {

    var pid: Int? = null
    var username: String? = null
    var nickname: String? = null
    var avatar: String? = null
    var deregistered: Boolean? = false

    fun avatarUrl(): String {
        return if (avatar.isNullOrEmpty()) "" else avatar!!
    }

    fun showName(): String? {
        // Tries nickname, then username, then empty; empty counts as missing, so nickname "" with
        // username "u1" gives "u1".
        return if (nickname.isNullOrEmpty()) (if (username.isNullOrEmpty()) "" else username) else nickname
    }
}

/*
 * Holds a token result; retCode stays UNKNOW (-10000) until assigned.
 */
package com.netease.intelligent.kernel.auth.urs

class UrsTokenResponse {
    companion object {
        val UNKNOW = -10000
    }

    var retCode = UNKNOW //码 -10000 未获取
    var retDesc: String? = null //错误码描述
    var result: String = "" //成功后的Token
}

/*
 * Mutable holder for Weixin token fields, each defaulting to an empty string.
 */
package com.netease.intelligent.kernel.auth.weixin

class WeixinTokenResponse {
    var openid = ""
    var access_token: String = ""
    var refresh_token: String = ""
}

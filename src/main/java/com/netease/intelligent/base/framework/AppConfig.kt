/*
 * Holds fixed configuration values as read-only properties of one singleton object: the app ID and
 * URI scheme, third-party app IDs and keys, a supported-version threshold and the third-party
 * login state tag.
 */
package com.netease.intelligent.base.framework

/**
 * 配置
 */
object AppConfig {

    /**
     * APP ID，唯一标识（包名）
     */
    val APP_ID = "com.netease.intelligent"

    /**
     * URI SCHEME
     */
    val APP_SCHEME = "nitbridge"

    /**
     * 微信ID
     */
    val WX_APP_ID = "YOUR_WX_APP_ID"

    /**
     * QQ ID
     */
    val QQ_APP_ID = "todo"


    val QIYU_KEY = "YOUR_QIYU_KEY"


    /**
     * 支持的微信朋友圈的版本
     */
    val TIMELINE_SUPPORTED_VERSION = 0x21020001

    //============================ 授权配置 =================================

    /**
     * 三方登录标识
     */
    val STATE_AUTH_APP = "3c_weixin_login"

}

/*
 * Holds app-wide constants: user height and age limits, the maximum number of users, a link, and a
 * mutable product id.
 */
package com.netease.intelligent.scales.config

object ScalesConfig {

    /**
     * 用户身高范围
     */
    val USER_HEIGHT_MIN = 0

    val USER_HEIGHT_MAX = 3000

    /**
     * 用户年龄范围
     */
    val USER_AGE_MIN = 8

    val USER_AGE_MAX = 82


    var productId = 3


    /**
     * 最多添加的用户数
     */
    val USER_COUNT = 5

    val URL_KNOW_MORE = "https://store.example/detail/1000076.do"

}

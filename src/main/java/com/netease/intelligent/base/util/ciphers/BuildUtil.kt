package com.netease.intelligent.base.util.ciphers

import code.solution.base.BaseApplication

/** Build facts: the application id is the running package's name. */
object BuildUtil {

    @JvmStatic
    fun getApplicationId(): String = BaseApplication.getContext().packageName
}

/*
 * Subclassing TypeToken keeps the full HomeBean type available to Gson at runtime.
 */
package com.netease.intelligent.host.modules.demo

import com.google.gson.reflect.TypeToken
import com.tuya.smart.home.sdk.bean.HomeBean

class ActivatorTokenHomeBeanToken : TypeToken<HomeBean>() {
}

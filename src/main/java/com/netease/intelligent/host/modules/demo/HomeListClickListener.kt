/*
 * Queries the account's homes when clicked and saves one of them as JSON under TUYA_HOME, which
 * the activator-token step later reads. If the list is empty, it creates a home named default and
 * saves that home instead. Both paths write the same key, so the home saved last wins.
 */
package com.netease.intelligent.host.modules.demo

import android.view.View
import com.netease.intelligent.base.framework.SharedPrefsManager
import com.netease.intelligent.base.util.GsonUtil
import com.netease.intelligent.base.util.UIUtils
import com.tuya.smart.home.sdk.TuyaHomeSdk
import com.tuya.smart.home.sdk.bean.HomeBean
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback

class HomeListClickListener(private val activity: DemoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(object : ITuyaGetHomeListCallback {
            override fun onSuccess(homeList: MutableList<HomeBean>?) {
                UIUtils.showToast("房间列表获取完成，deviceList：${GsonUtil.gson.toJson(homeList)}")
                // A null list is not counted as empty here, so it goes to the else branch.
                if (homeList?.isEmpty() == true) {
                    TuyaHomeSdk.getHomeManagerInstance()
                        .createHome("default", 0.0, 0.0, "", listOf(), object : ITuyaHomeResultCallback {
                            override fun onSuccess(homeBean: HomeBean?) {
                                UIUtils.showToast("房间创建成功，房间名：${homeBean?.name}，房间id：${homeBean?.homeId}")
                                SharedPrefsManager.getInstance(activity)
                                    .setString("TUYA_HOME", GsonUtil.gson.toJson(homeBean))
                            }

                            override fun onError(code: String?, error: String?) {
                                UIUtils.showToast("code:$code；error:$error")
                            }

                        });
                } else {
                    // Sorting ascending by homeId means the saved home is the one with the
                    // smallest id, not the first in server order. For example, ids 12 and 7 give
                    // home 7.
                    if (homeList != null && homeList.size > 1) {
                        homeList.sortBy {
                            it.homeId
                        }
                    }
                    SharedPrefsManager.getInstance(activity)
                        .setString("TUYA_HOME", GsonUtil.gson.toJson(homeList?.first()))
                }
            }

            override fun onError(code: String?, error: String?) {
                UIUtils.showToast("code:$code；error:$error")
            }
        })
    }
}

// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): answer of ITuyaHomeManager.queryHomeList.
package com.tuya.smart.home.sdk.callback;

import com.tuya.smart.home.sdk.bean.HomeBean;
import java.util.List;

public interface ITuyaGetHomeListCallback {
    void onSuccess(List<HomeBean> homeBeans);

    void onError(String errorCode, String error);
}

// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): one home. getHomeDetail reads TuyaCloud and
// refreshes the local cache; getHomeLocalCache answers that cache (empty before the first detail).
package com.tuya.smart.home.sdk.api;

import com.tuya.smart.home.sdk.TuyaCloud;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

public class ITuyaHome {
    private final long homeId;

    public ITuyaHome(long homeId) {
        this.homeId = homeId;
    }

    public void getHomeDetail(ITuyaHomeResultCallback callback) {
        HomeBean home = TuyaCloud.homeOfCurrent(homeId);
        if (home == null) {
            callback.onError("HOME_NOT_FOUND", "no such home for this user");
            return;
        }
        TuyaCloud.cache(home);
        callback.onSuccess(home);
    }

    public void getHomeLocalCache(ITuyaHomeResultCallback callback) {
        HomeBean cached = TuyaCloud.cached(homeId);
        callback.onSuccess(cached != null ? cached : new HomeBean(homeId, ""));
    }
}

// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): the signed-in user's homes in TuyaCloud.
package com.tuya.smart.home.sdk.api;

import com.tuya.smart.home.sdk.TuyaCloud;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;

import java.util.List;

public class ITuyaHomeManager {
    public void createHome(String name, double lon, double lat, String geoName, List<String> rooms,
                           ITuyaHomeResultCallback callback) {
        String user = TuyaCloud.currentUid();
        if (user == null) {
            callback.onError("USER_SESSION_LOSS", "not logged in");
            return;
        }
        // lon, lat, geoName and rooms are ignored here; the Tuya SDK stores them and creates the
        // listed rooms.
        HomeBean home = TuyaCloud.createHome(user, name);
        callback.onSuccess(home);
    }

    /** The signed-in user's homes. */
    public void queryHomeList(ITuyaGetHomeListCallback callback) {
        String user = TuyaCloud.currentUid();
        if (user == null) {
            callback.onError("USER_SESSION_LOSS", "not logged in");
            return;
        }
        callback.onSuccess(TuyaCloud.homesOf(user));
    }
}

// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): sharing devices between TuyaCloud accounts.
package com.tuya.smart.home.sdk.api;

import com.tuya.smart.home.sdk.TuyaCloud;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.List;

public class ITuyaHomeDeviceShare {
    /**
     * homeId and countryCode are ignored in this stub, whereas the Tuya SDK sends them with the
     * share request to its cloud.
     */
    public void addShareWithHomeId(long homeId, String countryCode, String userAccount, List<String> devIds,
                                   ITuyaResultCallback<SharedUserInfoBean> callback) {
        if (!TuyaCloud.accountExists(userAccount)) {
            callback.onError("USER_NOT_EXIST", "no such account");
            return;
        }
        SharedUserInfoBean info = null;
        for (String devId : devIds) {
            if (TuyaCloud.owned(devId) == null) {
                callback.onError("DEVICE_NOT_FOUND", "no such device of this user");
                return;
            }
            info = TuyaCloud.share(devId, userAccount);
        }
        callback.onSuccess(info);
    }

    public void queryDevShareUserList(String devId, ITuyaResultCallback<List<SharedUserInfoBean>> callback) {
        if (TuyaCloud.owned(devId) == null) {
            callback.onError("DEVICE_NOT_FOUND", "no such device of this user");
            return;
        }
        callback.onSuccess(TuyaCloud.shares(devId));
    }

    public void disableDevShare(String devId, long memberId, IResultCallback callback) {
        if (TuyaCloud.owned(devId) == null || !TuyaCloud.unshare(devId, memberId, null)) {
            callback.onError("SHARE_NOT_FOUND", "no such share");
            return;
        }
        callback.onSuccess();
    }

    public void removeReceivedDevShare(String devId, IResultCallback callback) {
        String user = TuyaCloud.currentUid();
        if (user == null || !TuyaCloud.unshare(devId, -1, user)) {
            callback.onError("SHARE_NOT_FOUND", "no such share");
            return;
        }
        callback.onSuccess();
    }
}

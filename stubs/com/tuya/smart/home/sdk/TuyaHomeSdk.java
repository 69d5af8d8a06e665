// Stand-in for the Tuya Home SDK entry (com.tuya.smart), not served by any registry. The vendor cloud
// isn't reachable here: the SDK works against the in-memory TuyaCloud. The user is signed out until a
// uid login; logout answers success.
package com.tuya.smart.home.sdk;

import android.app.Application;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.ITuyaUser;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.api.ITuyaHome;
import com.tuya.smart.home.sdk.api.ITuyaHomeDeviceShare;
import com.tuya.smart.home.sdk.api.ITuyaHomeManager;
import com.tuya.smart.sdk.api.ITuyaDevice;

public final class TuyaHomeSdk {
    private static String appKey;

    private static final ITuyaUser USER = new ITuyaUser() {
        @Override
        public boolean isLogin() {
            return TuyaCloud.current != null;
        }

        @Override
        public User getUser() {
            return TuyaCloud.current;
        }

        @Override
        public void loginWithUid(String countryCode, String uid, String password, ILoginCallback callback) {
            if (appKey == null) {
                callback.onError("SDK_NOT_INIT", "TuyaHomeSdk.init not called");
                return;
            }
            if (uid == null || uid.isEmpty() || password == null || password.isEmpty()) {
                callback.onError("PARAM_ERROR", "uid and password are required");
                return;
            }
            synchronized (TuyaCloud.class) {
                String known = TuyaCloud.ACCOUNTS.get(uid);
                if (known != null && !known.equals(password)) {
                    callback.onError("USER_PASSWD_WRONG", "wrong password");
                    return;
                }
                TuyaCloud.ACCOUNTS.put(uid, password);
                TuyaCloud.current = new User(uid);
            }
            callback.onSuccess(TuyaCloud.current);
        }

        @Override
        public void loginWithPhonePassword(String countryCode, String phone, String password, ILoginCallback callback) {
            loginWithUid(countryCode, phone, password, callback);
        }

        @Override
        public void logout(ILogoutCallback callback) {
            TuyaCloud.current = null;
            if (callback != null) {
                callback.onSuccess();
            }
        }
    };

    private TuyaHomeSdk() {
    }

    /**
     * The application and secret are ignored, and the key is kept only so that logins can tell
     * init ran; the Tuya SDK uses all three to set itself up.
     */
    public static void init(Application application, String key, String secret) {
        appKey = key;
    }

    /** Ends the SDK's session; the in-memory cloud keeps its state. */
    public static void onDestroy() {
    }

    public static ITuyaUser getUserInstance() {
        return USER;
    }

    public static ITuyaHomeManager getHomeManagerInstance() {
        return new ITuyaHomeManager();
    }

    public static ITuyaHome newHomeInstance(long homeId) {
        return new ITuyaHome(homeId);
    }

    public static ITuyaDevice newDeviceInstance(String devId) {
        return new ITuyaDevice(devId);
    }

    public static ITuyaHomeDeviceShare getDeviceShareInstance() {
        return new ITuyaHomeDeviceShare();
    }

    private static final TuyaActivatorStandIn ACTIVATOR = new TuyaActivatorStandIn();

    public static TuyaActivatorStandIn getActivatorInstance() {
        return ACTIVATOR;
    }
}

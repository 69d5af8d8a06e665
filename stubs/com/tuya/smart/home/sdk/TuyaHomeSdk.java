// Stand-in for the Tuya device-cloud SDK (com.tuya.smart). The vendor cloud isn't reachable here:
// the account handle is signed out and stays so (nothing in this stand-in signs in), and logout
// answers success.
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.ITuyaUser;

public final class TuyaHomeSdk {
    private static final ITuyaUser USER = new ITuyaUser() {
        @Override
        public boolean isLogin() {
            return false;
        }

        @Override
        public void logout(ILogoutCallback callback) {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    };

    private TuyaHomeSdk() {
    }

    public static ITuyaUser getUserInstance() {
        return USER;
    }

    private static final TuyaActivatorStandIn ACTIVATOR = new TuyaActivatorStandIn();

    public static TuyaActivatorStandIn getActivatorInstance() {
        return ACTIVATOR;
    }
}

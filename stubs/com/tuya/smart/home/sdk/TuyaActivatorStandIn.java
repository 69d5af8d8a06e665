// Stand-in for the Tuya pairing service (TuyaHomeSdk.getActivatorInstance()). No Tuya device or cloud
// is reached: devices put in pairing mode with pairingMode(devId) are what a started activator finds.
// start() puts the first of them in the token's home and hands it to onActiveSuccess (after onStep
// "device_find"); with none, it answers onError("TIMEOUT") once the builder's timeout has passed.
// stop() cancels a pending timeout.
// getActivatorToken issues a fresh pairing token for a home.
package com.tuya.smart.home.sdk;

import android.os.Handler;
import android.os.Looper;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.bean.DeviceBean;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public final class TuyaActivatorStandIn {
    private static final Deque<String> PAIRING = new ArrayDeque<>();

    /** Puts a device (by its Tuya device id) in pairing mode on this machine. */
    public static synchronized void pairingMode(String devId) {
        PAIRING.add(devId);
    }

    static synchronized String nextPairing() {
        return PAIRING.poll();
    }

    public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
        callback.onSuccess(homeId + "-" + UUID.randomUUID());
    }

    public ITuyaActivator newActivator(ActivatorBuilder builder) {
        return new ITuyaActivator() {
            private final Handler handler = new Handler(Looper.getMainLooper());
            private final Runnable timeout = () -> builder.listener.onError("TIMEOUT", "device not found");

            @Override
            public void start() {
                String devId = nextPairing();
                if (devId == null) {
                    handler.postDelayed(timeout, builder.timeOutSeconds * 1000);
                    return;
                }
                handler.post(() -> {
                    builder.listener.onStep("device_find", devId);
                    if (builder.token != null) {
                        TuyaCloud.addDevice(Long.parseLong(builder.token.split("-")[0]), devId, devId);
                    }
                    builder.listener.onActiveSuccess(new DeviceBean(devId, null));
                });
            }

            @Override
            public void stop() {
                handler.removeCallbacks(timeout);
            }

            @Override
            public void onDestroy() {
                stop();
            }
        };
    }
}

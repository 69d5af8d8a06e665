/*
 * After asking the system to enable Wi-Fi, it polls every 200 ms, blocking its thread for up to
 * the timeout (10 s by default). An interrupt during a sleep ends the wait with -1.
 */
package com.branoro.iot.sdk.config.scan;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Turns the phone's Wi-Fi on and waits for it: execute() answers 0 once it is on, -1 after the
 * timeout.
 */
public class WifiEnabler {
    private final Context context;
    private int timeout = 10 * 1000;

    public WifiEnabler(Context context) {
        this.context = context;
    }

    public WifiEnabler setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public int execute() {
        // Uses the application context, so the caller's context only has to reach it.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        long end = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < end) {
            if (wifiManager.isWifiEnabled()) {
                return 0;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return -1;
            }
        }
        // A last check covers Wi-Fi coming on during the final sleep.
        return wifiManager.isWifiEnabled() ? 0 : -1;
    }
}

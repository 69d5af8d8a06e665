package com.branoro.iot.sdk.common.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.branoro.iot.sdk.MideaSDK;

/**
 * The phone's Wi-Fi, through the context the SDK was initialized with: state, the current
 * connection, joining a network, and the channel of a frequency.
 */
public class WifiUtils {
    private static final long CONNECT_TIMEOUT = 20 * 1000;

    private static WifiManager wifiManager() {
        return (WifiManager) MideaSDK.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The current connection as text, for error reports.
     */
    public static String getWifiInfo() {
        WifiInfo info = wifiManager().getConnectionInfo();
        return info == null ? "" : info.toString();
    }

    /**
     * The channel of a frequency in MHz (2.4 GHz and 5 GHz bands), 0 when unknown.
     */
    public static int getChannel(int frequency) {
        if (frequency == 2484) {
            return 14;
        }
        if (frequency >= 2412 && frequency < 2484) {
            return (frequency - 2407) / 5;
        }
        if (frequency >= 5000 && frequency <= 5900) {
            return (frequency - 5000) / 5;
        }
        return 0;
    }

    public boolean isWifiEnabled() {
        return wifiManager().isWifiEnabled();
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager().getConnectionInfo();
    }

    /**
     * Joins a network and waits until the phone is on it. Returns 0 when joined (at once if it
     * already is), -2 on timeout, -1 when the network can't be added or the wait is interrupted.
     */
    public int connect(String ssid, String security, String password, String bssid) {
        if (isCurrent(ssid)) {
            return 0;
        }
        WifiManager wifiManager = wifiManager();
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (!TextUtils.isEmpty(bssid)) {
            config.BSSID = bssid;
        }
        String pwd = password == null ? "" : password;
        String sec = security == null ? "" : security.toUpperCase();
        if (sec.contains("WPA")) {
            config.preSharedKey = "\"" + pwd + "\"";
        } else if (sec.contains("WEP")) {
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = wifiManager.addNetwork(config);
        if (netId < 0) {
            return -1;
        }
        wifiManager.enableNetwork(netId, true);
        long end = System.currentTimeMillis() + CONNECT_TIMEOUT;
        while (System.currentTimeMillis() < end) {
            if (isCurrent(ssid)) {
                return 0;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        return -2;
    }

    private boolean isCurrent(String ssid) {
        WifiInfo info = getConnectionInfo();
        return info != null && info.getSSID() != null
                && DeviceTypeUtils.stripQuotes(info.getSSID()).equals(DeviceTypeUtils.stripQuotes(ssid));
    }
}

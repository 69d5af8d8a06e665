package com.branoro.iot.sdk.local;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The routers devices were configured onto (SSID and password), kept for the app's lifetime.
 */
public class RouterStore {
    private static final RouterStore INSTANCE = new RouterStore();

    private final Map<String, String> routers = new ConcurrentHashMap<>();

    public static RouterStore getInstance() {
        return INSTANCE;
    }

    public void save(String ssid, String password) {
        if (ssid != null) {
            routers.put(ssid, password == null ? "" : password);
        }
    }
}

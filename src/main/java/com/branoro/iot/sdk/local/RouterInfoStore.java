package com.branoro.iot.sdk.local;

/**
 * The name the KL task uses for RouterStore.
 */
public class RouterInfoStore {
    public static RouterStore getInstance() {
        return RouterStore.getInstance();
    }
}

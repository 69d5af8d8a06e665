package com.branoro.iot.sdk.config.scan;

/**
 * Events of a device finder.
 */
public class DeviceFindEvents {
    /**
     * Notified of a finder's progress; it has no events of its own yet.
     */
    public interface Listener {
    }
}

// Stand-in for the i4season camera SDK's data holders (com.jni.AOADeviceHandle, vendor jar): the
// fields the app reads; the SDK's commands fill them in.
package com.jni;

public class AOADeviceHandle {
    /** One frame (JPEG bytes) with the device status sent beside it. */
    public static class AOADeviceCameraData {
        public byte[] data;
        public int take;
        public int zoom;
        public int needmove;
        public int electricity;
        public int charging;
        public int mode;
        public int motor_level;
        public int is_timeoutpoweroff;
        public int notice;
    }

    public static class AOADeviceFirmInfo {
        public String sn;
        public String fwVersion;
    }

    public static class AOADeviceCameraConfig {
    }

    public static class AOADeviceCameraResolution {
    }
}

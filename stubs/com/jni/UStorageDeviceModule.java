// Stand-in for the i4season UStorage Wi-Fi camera SDK (com.jni, a vendor jar with native code, not
// served). A device is not rebuilt: nitwifistart records the address, and with no camera reachable
// every command answers as the SDK does for a missing device (a negative result, nothing filled in).
package com.jni;

import android.content.Context;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.tool.vedioChangeInfo;

import java.util.List;

public class UStorageDeviceModule {
    private static final UStorageDeviceModule INSTANCE = new UStorageDeviceModule();
    private static final int NO_DEVICE = -1;

    public final StorageCommandHandle gStorageCommandHandle = new StorageCommandHandle();
    private String localAddress;

    public static UStorageDeviceModule getInstance() {
        return INSTANCE;
    }

    /** Starts looking for the camera on the Wi-Fi network of the given local address. */
    public void nitwifistart(Context context, String localAddress, int mode) {
        this.localAddress = localAddress;
    }

    public static class StorageCommandHandle {
        public int cameraWifiGet(AOADeviceCameraData data) { return NO_DEVICE; }
        public int cameraWifiResolutionGet(List<AOADeviceCameraResolution> list) { return NO_DEVICE; }
        public int cameraWifiConfGet(AOADeviceCameraConfig config) { return NO_DEVICE; }
        public int cameraWifiConfSet(AOADeviceCameraConfig config) { return NO_DEVICE; }
        public int cameraWifiGetFirmInfo(AOADeviceFirmInfo info) { return NO_DEVICE; }
        public int cameraConfigJudgingMoved(int move, int zoom, int overzoom, int isoExpThreshold) { return NO_DEVICE; }
        public int vsGetWifiVedioChangeInfo(vedioChangeInfo info) { return NO_DEVICE; }
        public int startAviVideoRecord(String path, int width, int height, int fps) { return NO_DEVICE; }
        public int stopAviVideoRecord() { return NO_DEVICE; }
    }
}

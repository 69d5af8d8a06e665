// Stand-in for the i4season UStorage Wi-Fi camera SDK (com.jni, a vendor jar with native code, not
// served). A device is not rebuilt: nitwifistart records the address, and with no camera reachable
// every command answers as the SDK does for a missing device (a negative result, nothing filled in)
// after waiting its moment (REPLY_WAIT_MS, real time) for the camera's reply.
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
    /** How long a command waits for the camera's reply. */
    private static final long REPLY_WAIT_MS = 500;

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
        public int cameraWifiGet(AOADeviceCameraData data) { return noDevice(); }
        public int cameraWifiResolutionGet(List<AOADeviceCameraResolution> list) { return noDevice(); }
        public int cameraWifiConfGet(AOADeviceCameraConfig config) { return noDevice(); }
        public int cameraWifiConfSet(AOADeviceCameraConfig config) { return noDevice(); }
        public int cameraWifiGetFirmInfo(AOADeviceFirmInfo info) { return noDevice(); }
        public int cameraConfigJudgingMoved(int move, int zoom, int overzoom, int isoExpThreshold) { return noDevice(); }
        public int vsGetWifiVedioChangeInfo(vedioChangeInfo info) { return noDevice(); }
        public int startAviVideoRecord(String path, int width, int height, int fps) { return noDevice(); }
        public int stopAviVideoRecord() { return noDevice(); }

        /** The SDK answers "no device" once its wait for the camera's reply is over, in real time. */
        private static int noDevice() {
            try {
                Thread.sleep(REPLY_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return NO_DEVICE;
        }
    }
}

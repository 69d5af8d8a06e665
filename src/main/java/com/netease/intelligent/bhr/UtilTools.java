/*
 * Static helpers for the camera code: the Wi-Fi IPv4 address as text, a shutter click sound, and
 * creating a file with its parent folders.
 */
package com.netease.intelligent.bhr;

import android.content.Context;
import android.media.MediaActionSound;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.IOException;

public class UtilTools {

    /** The phone's IPv4 address on the Wi-Fi network, dotted. */
    public static String getWifiLocalIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // getIpAddress packs the address low byte first, so bytes are read from the lowest up;
        // e.g. 0x0100A8C0 gives 192.168.0.1.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * One sound player shared by every call.
     */
    private static final MediaActionSound sShutterSound = new MediaActionSound();

    public static void playTakePhotoAudio(Context context) {
        sShutterSound.play(MediaActionSound.SHUTTER_CLICK);
    }

    /** Creates the file and its folders; true when the file is there afterwards. */
    public static boolean createFileInfSdcard(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An existing file counts as success and is not created again.
        return file.exists() || file.createNewFile();
    }
}

/*
 * Callback contract through which a camera programme reports to CameraManager: online state,
 * frames, firmware info, key presses, resolution results and move hints. Calls that pass a
 * programmeType let the manager drop events from any programme that is not the active one. It also
 * defines the programme ids and key-code values those callbacks use.
 */
package com.netease.intelligent.bhr.logicrelated;

import android.graphics.Bitmap;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;

import java.util.List;

public interface ICameraDelegate {
    /**
     * Programme ids compared against CameraManager.mProgrammeType; NONE_PROGRAMME marks that no
     * device is online.
     */
    int NONE_PROGRAMME = 0;
    int I4SEASON_PROGRAMME = 1;
    void cameraOnlineOrOffline(boolean isonline,int programmeType);
    void showBitmap(Bitmap bitmap,int programmeType);
    void acceptFwInfoFinish(boolean issucc,AOADeviceFirmInfo aoaDeviceFirmInfo,int programmeType);
    int LICENSE_CHECK_ERROR=0;
    int DEVICE_ILLEGAL=1;
    int DEVICE_MATCH_ERROR=2;
    /**
     * Key codes matched one by one in CameraManager.acceptKeyPressStatus; any other value is
     * ignored there.
     */
    int KEY_TYPE_TAKEPHOTO = 20;
    int KEY_TYPE_RECODE_BEGIN = 21;
    int KEY_TYPE_RECODER_END = 22;
    int KEY_TYPE_ZOOM_MAGNIFY = 23;
    int KEY_TYPE_ZOOM_SMALL = 24;
    void acceptKeyPressStatus(int keyCode,int programmeType);
    void acceptResolutionList(List<AOADeviceCameraResolution> resolutionList);
    void acceptCurrentResolution(AOADeviceCameraConfig aoaDeviceCameraConfig);
    void resolutionSet(boolean issucc);
    void deviceNeedMove(boolean needmove);
}

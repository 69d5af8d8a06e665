/*
 * Command side of a camera programme: CameraManager creates an I4seasonCamera as this type and
 * forwards every gated request through it, while the answers come back asynchronously through
 * ICameraDelegate. initCamera must be called first, and closeLopThread ends the programme's work
 * before CameraManager drops the object.
 */
package com.netease.intelligent.bhr.logicrelated;

import android.content.Context;
import android.graphics.Bitmap;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.tool.vedioChangeInfo;

public interface ICameraProgramme {
    public void initCamera(Context context);
    public void closeLopThread();
    public void cameraOnlineOrOffline(boolean isOnline);
    public void showBitmap(Bitmap bitmap);
    public void acceptFwInfo();
    void startVideoRecoder(String path);
    void stopVideoRecoder();
    void takePhoto(Bitmap bitmap, String path);
    void acceptKeyPressStatus(int keycode);
    void acceptResolutionList();
    void acceptCurrentResolution();
    void resolutionSet(AOADeviceCameraConfig aoaDeviceCameraConfig);
    AOADeviceCameraData getDeviceCameraData();
    int acceptAngle(vedioChangeInfo info);
    void deviceNeedMove(boolean needmove);
    public static final int TAKE_PHOTO = 1;
    public static final int TAKE_RECORD = 2;
}

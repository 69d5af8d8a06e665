/*
 * Polls a camera through UStorageDeviceModule's command handle on a background loop. Each frame is
 * turned into a Bitmap and passed to an ICameraDelegate, along with online/offline changes, button
 * presses and move hints; several of these delegate calls carry a trailing 1. The constructor
 * starts the loop thread at once, and closeLopThread interrupts it. Photo saving, recording start
 * and stop, and firmware queries each run on a short-lived thread. Photo and recording-stop
 * results are posted to the supplied Handler. The online flag, error count and recording flag are
 * shared between the loop thread and these worker threads.
 */
package com.netease.intelligent.bhr.logicrelated.i4season;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import code.solution.base.BaseApplication;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.jni.tool.vedioChangeInfo;
import com.netease.intelligent.bhr.AppPathInfo;
import com.netease.intelligent.bhr.FileUtil;
import com.netease.intelligent.bhr.ImgUtil;
import com.netease.intelligent.bhr.UtilTools;
import com.netease.intelligent.bhr.logicrelated.ICameraDelegate;
import com.netease.intelligent.bhr.logicrelated.ICameraProgramme;

import java.util.ArrayList;

public class I4seasonCamera implements ICameraProgramme {

    /**
     * Receives the result messages from takePhoto and sendFinishRecoder as what 0 with a Boolean
     * obj; arg1 is 1 for a photo and 2 for a recording stop.
     */
    private Handler mHandler;

    private ICameraDelegate iCameraDelegate;

    /**
     * One reused instance is passed to every cameraWifiGet poll and then read for frame bytes,
     * take, zoom and needmove; getDeviceCameraData returns this same object, so its contents
     * change with each poll.
     */
    private AOADeviceCameraData mAoaDeviceCameraData = new AOADeviceCameraData();

    private BitmapFactory.Options mOptions;

    /**
     * Last reported connection state; callbacks fire only when it flips, so the delegate sees each
     * transition once.
     */
    private boolean mOnlineStatus = false;

    private float mLastAngle = 0;

    /**
     * Consecutive negative poll results; any non-negative result resets it to 0.
     */
    private int mErrorNum = 0;

    private String mVideoSavePath = "";

    /**
     * Set once a recording start call has returned and cleared after stop returns; the loop sends
     * key 22 only while it is true.
     */
    private boolean IS_RECODEER = false;

    /**
     * Edge detection for the record button: cleared on the first take value of 2 or 3 and set
     * again on take 0, so a held button sends 21 once rather than on every frame.
     */
    private boolean mDevViceoFirstClick = true;

    private boolean mIsThreshold = true;

    private Thread thread;

    public I4seasonCamera(Handler handler, ICameraDelegate cameraDelegate) {
        mHandler = handler;
        iCameraDelegate = cameraDelegate;
        // Polling starts as soon as the object is built and runs until closeLopThread is called.
        openLopThread();
    }

    private void openLopThread() {
        thread = new Thread() {
            @Override
            public void run() {
                // SystemClock.sleep does not throw on interrupt but keeps the interrupted flag, so
                // an interrupt ends the loop after the current poll finishes.
                while (!isInterrupted()) {
                    try {
                        acceptImageData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }


    @Override
    public void closeLopThread() {
        if(thread!=null) {
            thread.interrupt();
        }
    }

    private void acceptImageData() {
        // A positive result means a frame arrived, zero means nothing is ready, and a negative
        // result counts as an error.
        int nRtn = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGet(mAoaDeviceCameraData);
        if (nRtn > 0) {
            mErrorNum = 0;
            // 在线
            if (!mOnlineStatus) {
                // The callback runs before the flag is set, so only the offline-to-online edge is
                // reported.
                cameraOnlineOrOffline(true);
            }
            mOnlineStatus = true;
            // 物理按键处理
            physicalKeysHandler();
            // 是否需要移动处理
            deviceIsNeedMoveHandler();
            Bitmap bitmap = ImgUtil.byteToBitmap(mAoaDeviceCameraData.data);
            // The frame size goes into shared static fields that startSendRecoder later uses as
            // the recording dimensions, so a recording takes the size of the latest frame.
            AppPathInfo.BITMAP_WIDTH = bitmap.getWidth();
            AppPathInfo.BITMAP_HEIGHT = bitmap.getHeight();
            showBitmap(bitmap);
        } else if (nRtn == 0) {
            mErrorNum = 0;
            // A short 20 ms wait keeps the loop from spinning while no frame is ready.
            SystemClock.sleep(20);
        } else {
            // The count is checked before it is incremented, so failures one to four see 0 to 3
            // and only the fifth sees 4 and goes offline, after four 500 ms waits, about 2 s.
            if (mErrorNum >= 4) {
                // 离线
                if (mOnlineStatus) {
                    cameraOnlineOrOffline(false);
                }
                mOnlineStatus = false;
            }
            SystemClock.sleep(500);
            mErrorNum++;
        }
    }

    private void deviceIsNeedMoveHandler() {
        boolean isMoved = mAoaDeviceCameraData.needmove == 1;
        deviceNeedMove(isMoved);
    }

    /**
     * A take value of 3 enters both the photo branch (20) and the record-start branch (21) in the
     * same poll; zoom 1 sends 24 and zoom 2 sends 23 on every poll while it is held.
     */
    private void physicalKeysHandler() {
        //拍照处理
        if (mAoaDeviceCameraData.take == 1 || mAoaDeviceCameraData.take == 3) {
            acceptKeyPressStatus(20);
        }
        //录像开始
        if (mAoaDeviceCameraData.take == 2 || mAoaDeviceCameraData.take == 3) {
            if (mDevViceoFirstClick) {
                acceptKeyPressStatus(21);
            }
            mDevViceoFirstClick = false;
        }
        //录像完毕
        if (mAoaDeviceCameraData.take == 0) {
            if (!mDevViceoFirstClick) {
                // Key 22 is sent only if a start press was seen and a recording start has
                // completed.
                if (IS_RECODEER) {
                    acceptKeyPressStatus(22);
                }
            }
            mDevViceoFirstClick = true;
        }
        if (mAoaDeviceCameraData.zoom == 1) {
            acceptKeyPressStatus(24);
        }
        if (mAoaDeviceCameraData.zoom == 2) {
            acceptKeyPressStatus(23);
        }
    }

    @Override
    public void initCamera(Context context) {
        try {
            String ipaddr = UtilTools.getWifiLocalIPAddress(context);
            // Any exception here is only logged, so the caller gets no sign that setup failed.
            UStorageDeviceModule.getInstance().nitwifistart(context, ipaddr, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cameraOnlineOrOffline(boolean isOnline) {
        iCameraDelegate.cameraOnlineOrOffline(isOnline, 1);
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        iCameraDelegate.showBitmap(bitmap, 1);
    }

    @Override
    public void acceptResolutionList() {
        ArrayList<AOADeviceCameraResolution> list = new ArrayList<>();
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiResolutionGet(list);
        // The list is passed on as the native call left it, and may be empty.
        iCameraDelegate.acceptResolutionList(list);
    }

    @Override
    public void acceptCurrentResolution() {
        AOADeviceCameraConfig cameraConfig = new AOADeviceCameraConfig();
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(cameraConfig);
        iCameraDelegate.acceptCurrentResolution(cameraConfig);
    }

    @Override
    public void resolutionSet(AOADeviceCameraConfig cameraConfig) {
        int ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfSet(cameraConfig);
        // A return of 0 is treated as success.
        iCameraDelegate.resolutionSet(ret == 0);
    }

    @Override
    public void acceptKeyPressStatus(int model_number) {
        iCameraDelegate.acceptKeyPressStatus(model_number, 1);
    }

    @Override
    public void acceptFwInfo( ) {
        // The callback is made from this background thread, not from the caller's thread.
        new Thread(){
            @Override
            public void run() {
                AOADeviceFirmInfo deviceFirmInfo = new AOADeviceFirmInfo();
                int result = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(deviceFirmInfo);
                iCameraDelegate.acceptFwInfoFinish(result == 0, deviceFirmInfo, 1);
            }
        }.start();
    }

    @Override
    public AOADeviceCameraData getDeviceCameraData() {
        return mAoaDeviceCameraData;
    }

    @Override
    public int acceptAngle(vedioChangeInfo changeInfo) {
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsGetWifiVedioChangeInfo(changeInfo);
    }

    @Override
    public void deviceNeedMove(boolean isNeedMove) {
        iCameraDelegate.deviceNeedMove(isNeedMove);
    }

    @Override
    public void takePhoto(final Bitmap bitmap, final String savePath) {
        // The shutter sound plays on the caller's thread before the save starts.
        UtilTools.playTakePhotoAudio(BaseApplication.getContext());
        new Thread() {
            @Override
            public void run() {
                boolean successfulSave = false;
                // A null bitmap skips saving, and failure is reported.
                if (bitmap != null) {
                    successfulSave = isSavePhotoSuccful(bitmap, savePath);
                }
                Message message = Message.obtain();
                message.what = 0;
                message.obj = successfulSave;
                message.arg1 = 1;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    @Override
    public void startVideoRecoder(String savePath) {
        startSendRecoder(savePath);
    }

    @Override
    public void stopVideoRecoder() {
        sendFinishRecoder();
    }

    private boolean isSavePhotoSuccful(Bitmap bitmap, String savePath) {
        boolean isCreateSuccess;
        try {
            // The image is written only if the file could be created, and any exception counts as
            // failure.
            isCreateSuccess = UtilTools.createFileInfSdcard(savePath);
            if (isCreateSuccess) {
                isCreateSuccess = FileUtil.bytesToImageBitmap(bitmap, savePath);
            }
        } catch (Exception e) {
            isCreateSuccess = false;
            e.printStackTrace();
        }
        return isCreateSuccess;
    }

    private void startSendRecoder(final String savePath) {
        new Thread() {
            @Override
            public void run() {
                mVideoSavePath = savePath;
                UStorageDeviceModule.getInstance().gStorageCommandHandle.startAviVideoRecord(savePath, AppPathInfo.BITMAP_WIDTH, AppPathInfo.BITMAP_HEIGHT, 1);
                // This is set only after the start call returns, so a button release before then
                // does not send key 22.
                IS_RECODEER = true;
            }
        }.start();
    }

    private void sendFinishRecoder() {
        new Thread() {
            @Override
            public void run() {
                int ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.stopAviVideoRecord();
                IS_RECODEER = false;
                Message message = Message.obtain();
                message.what = 0;
                message.obj = ret == 0;
                message.arg1 = 2;
                mHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * The next poll compares against this value, so forcing it to false while the device still
     * answers makes the loop report online again.
     */
    public void setmOnlineStatus(boolean mOnlineStatus) {
        this.mOnlineStatus = mOnlineStatus;
    }
}

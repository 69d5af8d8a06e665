/*
 * Central singleton between the app's screens and the camera programme: command methods store the
 * caller's listener, then forward the request to the ICameraProgramme built in initCamera, and the
 * ICameraDelegate callbacks coming back are routed to whichever listener is stored at that moment.
 * The static mProgrammeType gates most commands, and it filters the events that carry a programme
 * type. Photo and recording results come back through mHandler on the main looper. initCamera must
 * run before any command that forwards to the programme, or it dereferences null.
 */
package com.netease.intelligent.bhr.logicrelated;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import code.solution.base.BaseApplication;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.jni.tool.vedioChangeInfo;
import com.netease.intelligent.bhr.logicrelated.i4season.I4seasonCamera;

import java.util.List;

public class CameraManager  implements ICameraDelegate{

    /**
     * Created by initCamera and set to null by closeCamera; the forwarding methods do not
     * null-check it.
     */
    private ICameraProgramme mI4seasonCamera;
    /**
     * Static and shared by every caller; it starts as I4SEASON_PROGRAMME and is rewritten by
     * cameraOnlineOrOffline and setOnlineStatus2WifiChange, so commands are forwarded even before
     * any online report arrives.
     */
    public static int mProgrammeType =I4SEASON_PROGRAMME;
    private UsbManager mUsbManager;
    private OnAcceptBitmapListener onAcceptBitmapListener;
    private OnAcceptFwInfoListener onAcceptFwInfoListener;
    private OnTakePhotoOrRecoderListener onTakePhotoOrRecoderListener;
    private OnKeyPhotoOrRecoderListener onKeyPhotoOrRecoderListener;
    private OnResolutionListListener onResolutionListListener;
    private OnAcceptNeedMoveListener onAcceptNeedMoveListener;
    private OnKeyZoomListener onKeyZoomListener;
    /**
     * Written by acceptFwInfoFinish whatever the programme type, and cleared to null whenever the
     * device goes offline or the Wi-Fi status change is applied.
     */
    public AOADeviceFirmInfo mAoaDeviceFirmInfo;

    public static final int TAKE_PHOTO_RECORD_BACK = 0;
    /**
     * Bound to the main looper, so the photo/record listener always runs on the main thread,
     * whatever thread posts the message.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TAKE_PHOTO_RECORD_BACK){
                // msg.obj must hold a Boolean: null fails on unboxing and any other type fails on
                // the cast.
                boolean success = (boolean)msg.obj;
                int type = msg.arg1;
                if (onTakePhotoOrRecoderListener != null){
                    // The listener receives an empty path here; arg1 is passed through unchanged
                    // as the type.
                    onTakePhotoOrRecoderListener.onTakePhotoOrRecoderListener(success,"",type);
                }
            }
        }
    };

    /**
     * Holder idiom: the instance is created when this class is first initialised, which the JVM
     * does once and under a lock.
     */
    public static class CameraManagerWDHolder{
        public static CameraManager logManager = new CameraManager();
    }

    public static CameraManager getInstance() {
        return CameraManagerWDHolder.logManager;
    }

    public void initCamera(Context context){
        // A second call replaces the programme object without calling closeLopThread on the
        // previous one.
        mI4seasonCamera = new I4seasonCamera(mHandler,this);
        mI4seasonCamera.initCamera(context);
    }

    public void closeCamera(){
        if (mI4seasonCamera != null){
            mI4seasonCamera.closeLopThread();
        }
        // Later forwarding calls throw NullPointerException until initCamera runs again, because
        // mProgrammeType is not reset here.
        mI4seasonCamera = null;
    }

    public void acceptFwInfo(OnAcceptFwInfoListener onAcceptFwInfoListener) {
        this.onAcceptFwInfoListener = onAcceptFwInfoListener;
        if (mProgrammeType == I4SEASON_PROGRAMME){
            mI4seasonCamera.acceptFwInfo();
        }
    }

    public void takePhoto(Bitmap bitmap, String path,OnTakePhotoOrRecoderListener onTakePhotoOrRecoderListener){
        // One listener field serves both photo results and recording-stop results, so the most
        // recent takePhoto or stopVideoRecoder call decides who hears the next handler message.
        this.onTakePhotoOrRecoderListener = onTakePhotoOrRecoderListener;
        if (mProgrammeType == I4SEASON_PROGRAMME){
            mI4seasonCamera.takePhoto(bitmap,path);
        }
    }


    public void startVideoRecoder(String path){
        // Cleared so that a result message arriving while recording is dropped rather than sent to
        // an earlier photo listener.
        onTakePhotoOrRecoderListener = null;
        if (mProgrammeType == I4SEASON_PROGRAMME){
            mI4seasonCamera.startVideoRecoder(path);
        }
    }

    public void stopVideoRecoder(OnTakePhotoOrRecoderListener onTakePhotoOrRecoderListener){
        this.onTakePhotoOrRecoderListener = onTakePhotoOrRecoderListener;
        if (mProgrammeType == I4SEASON_PROGRAMME){
            mI4seasonCamera.stopVideoRecoder();
        }
    }

    public void setOnAcceptBitmapListener(OnAcceptBitmapListener onAcceptBitmapListener) {
        this.onAcceptBitmapListener = onAcceptBitmapListener;
    }

    public void setOnOnKeyPhotoOrRecoderListener(OnKeyPhotoOrRecoderListener onKeyPhotoOrRecoderListener) {
        this.onKeyPhotoOrRecoderListener = onKeyPhotoOrRecoderListener;
    }

    public void setOnOnKeyZoomListener(OnKeyZoomListener onKeyZoomListener) {
        this.onKeyZoomListener = onKeyZoomListener;
    }

    public void acceptResolutionList(OnResolutionListListener onResolutionListListener) {
        // acceptResolutionList, acceptCurrentResolution and resolutionSet share this field, so the
        // latest caller receives all three kinds of resolution callback.
        this.onResolutionListListener = onResolutionListListener;
        if (mProgrammeType == I4SEASON_PROGRAMME){
            mI4seasonCamera.acceptResolutionList();
        }
    }

    public void acceptCurrentResolution(OnResolutionListListener onResolutionListListener) {
        this.onResolutionListListener = onResolutionListListener;
        if (mProgrammeType == I4SEASON_PROGRAMME){
            mI4seasonCamera.acceptCurrentResolution();
        }
    }

    public void resolutionSet(OnResolutionListListener onResolutionListListener, AOADeviceCameraConfig cameraConfig) {
        this.onResolutionListListener = onResolutionListListener;
        if (mProgrammeType == I4SEASON_PROGRAMME){
            mI4seasonCamera.resolutionSet(cameraConfig);
        }
    }

    public int acceptAngle(vedioChangeInfo info){
        if (mProgrammeType == I4SEASON_PROGRAMME){
            return mI4seasonCamera.acceptAngle(info);
        }
        // -1 is returned when no programme is active, without touching the camera object.
        return -1;
    }

    public void setOnNeedMoveListener(OnAcceptNeedMoveListener onAcceptNeedMoveListener,
                                      int move_factor, int zoom_factor, int overzoom_factor, int iso_exp_threshold) {
        this.onAcceptNeedMoveListener = onAcceptNeedMoveListener;
        // Goes straight to the native command handle, so it works without initCamera and ignores
        // mProgrammeType; results return through deviceNeedMove.
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigJudgingMoved(move_factor,zoom_factor,overzoom_factor,iso_exp_threshold);
    }

    public AOADeviceFirmInfo getmAoaDeviceFirmInfo() {
        return mAoaDeviceFirmInfo;
    }

    public AOADeviceCameraData getDeviceCameraData(){
        // No null check and no programme-type check: it throws if initCamera has not run or
        // closeCamera has.
        return mI4seasonCamera.getDeviceCameraData();
    }

    public void setOnlineStatus2WifiChange(){
        // Resets the same state as an offline report, but sends no offline broadcast.
        mProgrammeType = NONE_PROGRAMME;
        mAoaDeviceFirmInfo = null;
        if (mI4seasonCamera != null){
            ((I4seasonCamera)mI4seasonCamera).setmOnlineStatus(false);
        }
    }

    public void sendDeviceOfflineBoradcastNotify(){
        // Implicit broadcast with only an action and no extras, sent through the application
        // context.
        Intent intent = new Intent();
        intent.setAction("DEVICE_OFFLINE_NOTIFY");
        BaseApplication.getContext().sendBroadcast(intent);
    }

    public void sendRegistSuccfulBoradcastNotify(){
        Intent intent = new Intent();
        intent.setAction("DEVICE_REGIST_SUCCFUL_NOTIFY");
        BaseApplication.getContext().sendBroadcast(intent);
    }

    @Override
    public void cameraOnlineOrOffline(boolean isonline,int programmeType) {
        if (isonline){
            // Adopts whatever type the device reports, so later gated commands and filtered events
            // follow that type.
            mProgrammeType = programmeType;
            sendRegistSuccfulBoradcastNotify();
        }else{
            mProgrammeType = NONE_PROGRAMME;
            mAoaDeviceFirmInfo = null;
            sendDeviceOfflineBoradcastNotify();
        }
    }

    @Override
    public void showBitmap(Bitmap bitmap,int programmeType) {
        // Frames from a programme other than the active one are dropped.
        if (onAcceptBitmapListener != null && mProgrammeType == programmeType){
            onAcceptBitmapListener.onAcceptBitmap(bitmap);
        }
    }

    @Override
    public void acceptFwInfoFinish(boolean issucc,AOADeviceFirmInfo aoaDeviceFirmInfo,int programmeType) {
        // Stored before the type check, so getmAoaDeviceFirmInfo can return info that no listener
        // was told about.
        mAoaDeviceFirmInfo = aoaDeviceFirmInfo;
        if (onAcceptFwInfoListener != null && mProgrammeType == programmeType){
            onAcceptFwInfoListener.onOnAcceptFwInfoListener(issucc,aoaDeviceFirmInfo);
        }
    }

    @Override
    public void acceptKeyPressStatus(int keyCode,int programmeType) {
        // The key constants are distinct, so at most one branch fires; for example keyCode 23
        // calls onKeyZoom(true) and 24 calls onKeyZoom(false).
        if (keyCode == KEY_TYPE_TAKEPHOTO && onKeyPhotoOrRecoderListener != null && mProgrammeType == programmeType){
            onKeyPhotoOrRecoderListener.onKeyTakePhoto();
        }
        if (keyCode == KEY_TYPE_RECODE_BEGIN && onKeyPhotoOrRecoderListener != null && mProgrammeType == programmeType){
            onKeyPhotoOrRecoderListener.onKeyRecoderBegin();
        }
        if (keyCode == KEY_TYPE_RECODER_END && onKeyPhotoOrRecoderListener != null && mProgrammeType == programmeType){
            onKeyPhotoOrRecoderListener.onKeyRecoderEnd();
        }
        if (keyCode == KEY_TYPE_ZOOM_MAGNIFY && onKeyZoomListener != null && mProgrammeType == programmeType){
            onKeyZoomListener.onKeyZoom(true);
        }
        if (keyCode == KEY_TYPE_ZOOM_SMALL && onKeyZoomListener != null && mProgrammeType == programmeType){
            onKeyZoomListener.onKeyZoom(false);
        }
    }

    @Override
    public void acceptResolutionList(List<AOADeviceCameraResolution> resolutionList) {
        // Unlike the events above, resolution and move events carry no programme type and are not
        // filtered.
        if (onResolutionListListener != null){
            onResolutionListListener.onAcceptResolutionList(resolutionList);
        }
    }

    @Override
    public void acceptCurrentResolution(AOADeviceCameraConfig aoaDeviceCameraConfig) {
        if (onResolutionListListener != null){
            onResolutionListListener.onAcceptCurrentResolution(aoaDeviceCameraConfig);
        }
    }

    @Override
    public void resolutionSet(boolean issucc) {
        if (onResolutionListListener != null){
            onResolutionListListener.resolutionSet(issucc);
        }
    }

    @Override
    public void deviceNeedMove(boolean isneedmove) {
        if (onAcceptNeedMoveListener != null){
            onAcceptNeedMoveListener.onAcceptNeedMoveListener(isneedmove);
        }
    }

    public interface OnAcceptBitmapListener{
        void onAcceptBitmap(Bitmap bitmap);
    }

    public interface OnAcceptFwInfoListener{
        void onOnAcceptFwInfoListener(boolean issucc, AOADeviceFirmInfo aoaDeviceFirmInfo);
    }
    public interface OnTakePhotoOrRecoderListener{
        void onTakePhotoOrRecoderListener(boolean success, String path,int type);
    }
    public interface OnKeyPhotoOrRecoderListener{
        void onKeyTakePhoto();
        void onKeyRecoderBegin();
        void onKeyRecoderEnd();
    }
    public interface OnKeyZoomListener{
        void onKeyZoom(boolean isbig);
    }
    public interface OnResolutionListListener{
        void onAcceptResolutionList(List<AOADeviceCameraResolution> resolutionList);
        void onAcceptCurrentResolution(AOADeviceCameraConfig aoaDeviceCameraConfig);
        void resolutionSet(boolean issucc);
    }
    public interface OnAcceptNeedMoveListener{
        void onAcceptNeedMoveListener(boolean neednove);
    }
}
